/*
 * Getter-only wrapper for a list of sleep scene configs. No constructor or setter here assigns
 * scenes, so it starts null.
 */
package com.pelrerex.sdk.sa1001_wan.domain.httparam;

import java.util.List;

/**
 * 场景列表
 * 
 */
public class SleepSceneConfigList {
	private List<SleepSceneConfig> scenes;

	public List<SleepSceneConfig> getScenes() {
		return scenes;
	}
}
