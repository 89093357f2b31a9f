/*
 * Checks that DataPackBlockingQueue matches a reply to a registered request key by numeric value.
 * A byte key 7 accepts a reply offered under short 7 and is read back with int 7, while an
 * unregistered key is refused. Each reply is handed out once, and a second reply to the same key
 * is refused. It also pins the callback method ids to their 1000 and 2000 bases.
 */
package com.pelrerex.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;

import org.junit.Test;

public class DataPackBlockingQueueTest {

	@Test
	public void replyMatchesItsRequestByValueWhateverTheKeyType() {
		DataPackBlockingQueue<String> queue = new DataPackBlockingQueue<String>();
		queue.addSendPack((byte) 7);
		assertFalse("an unregistered key is dropped", queue.offer("stray", 8));
		assertTrue(queue.offer("reply", (short) 7));
		assertNull(queue.peek("8"));
		assertEquals("reply", queue.peek(7));
		assertNull("a reply is taken once", queue.peek(7));
		assertFalse("an answered key takes no second reply", queue.offer("again", 7));
	}

	@Test
	public void callbackIdsAreNumberedFromTheirBases() {
		assertEquals(1000, IDeviceManager.METHOD_CONNECT);
		assertEquals(1001, IDeviceManager.METHOD_LOGIN);
		assertEquals(1003, IDeviceManager.METHOD_DEVICE_INFO_GET);
		assertEquals(2000, IMonitorManager.METHOD_AUTO_START_SET);
		assertEquals(2003, IMonitorManager.METHOD_COLLECT_STATUS);
		assertEquals(2008, IMonitorManager.METHOD_REALTIME_DATA);
	}
}
