/*
 * Decodes nox frames and builds their request contents on top of the light frame. parseBuffer
 * replaces the head and body with fresh objects and parses the head; Nox2PacketBody then picks a
 * response class from the message type byte, copies the raw content into the packet body and hands
 * the response class a slice holding only the content, and the CRC is read last. Request classes
 * write their fields in wire order in fillBuffer, while response classes call BaseRspPack's
 * parseBuffer first and read their fields only when rspCode is 0. readLight and writeLight keep
 * the four-byte RGBW order that all of them share.
 */
package com.pelrerex.sdk.core.nox;

import com.pelrerex.sdk.core.light.BleLightPacket;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.interfs.ILightManager;
import com.pelrerex.sdk.core.nox.domain.AromaTimer;
import com.pelrerex.sdk.core.nox.domain.BleNoxAidInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxGestureInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxTimeMission;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.nox.domain.CenterKey;
import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.WaveCustomColor;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.interfs.IMusicManager;
import com.pelrerex.sdk.core.nox.interfs.ISleepAidManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame of the nox devices over BLE, the light's frame ({@link BleLightPacket}: 7-byte head,
 * message type, content, CRC32, tail "$_@-") with the nox contents. The light's request classes
 * that carry no light types (time sync, get, alarm control and preview, gesture set, PIN set,
 * centre key set, one-key stop, night light set, log, device info) serve the nox as they are.
 */
public class Nox2Packet extends BleLightPacket {

	/**
	 * Message type bytes that Nox2PacketBody switches on; a type not listed here is parsed as a
	 * bare BaseRspPack.
	 */
	public static class MsgType {
		public final static byte DEVICE_INFO = 0X11;// 设备信息
		public final static byte SCENE_CFG = 0X21;// 场景配置
		public final static byte SET_ALARM_CFG = 0X23;// 闹钟配置
		public final static byte SET_GESTURE = 0X24;// 手势配置
		public final static byte SET_LIGHT_NIGHT = 0X26;// 夜灯
		public final static byte SET_BUTTON_FUNCTION = 0X2c;// 中心键
		public final static byte SET_AROMATHERAY_TIMER = 0X2d;// 香薰定时
		public final static byte SET_PIN = 0X2e;// PIN
		public final static byte WORK_MODE_QUERY = 0x41;// 工作状态
		public final static byte LOG_GET = 0X5f;
		public final static byte TIMER_TASK_GET = 0X61;// 定时任务
		public final static byte DELAY_CLOSE_GET = 0X63;// 延时关闭
		public final static byte GESTURE_COLOR_GET = 0X65;// 自定义颜色
		public final static byte WIFI_STATE_QUERY = 0x43;// WiFi status
		public final static byte WIFI_IP_QUERY = 0x4E;// WiFi address
		public final static byte UPDATE_STATE_QUERY = 0x4F;// upgrade status
	}

	/**
	 * False also when the content does not parse, so such a frame is dropped.
	 */
	@Override
	public boolean parse(ByteBuffer bufPacket) {
		// parseBuffer signals success by a non-null return, and a null buffer is turned away
		// before any read.
		return bufPacket != null && parseBuffer(bufPacket) != null;
	}

	@Override
	public ByteBuffer parseBuffer(ByteBuffer buffer) {
		// Fresh head and body objects, so fields from a frame this packet parsed earlier never
		// carry over into the head or body.
		head = new Nox2PacketHead();
		msg = new Nox2PacketBody();
		// The head must be read first: the body reads head.type to accept or reject the frame and
		// passes head.deviceType on to the alarm and work-status replies.
		head.parseBuffer(buffer);
		// A null result from the body means a head type other than 1 or 3, or a content that threw
		// while parsing; the CRC is then not read.
		if (null == msg.parseBuffer(head, buffer)) {
			return null;
		}
		// Absolute read: the CRC sits 8 bytes before the limit, ahead of the 4-byte tail, and
		// reading it does not move the position.
		crc32 = buffer.getInt(buffer.limit() - 8);
		return buffer;
	}

	/**
	 * Reads the head exactly as LightPacketHead does; the body relies on its type and deviceType
	 * fields.
	 */
	public static class Nox2PacketHead extends LightPacketHead {
	}

	public static class Nox2PacketBody extends LightPacketBody {

		/**
		 * Used when parsing; type and content are filled in by parseBuffer.
		 */
		public Nox2PacketBody() {
		}

		/**
		 * Used when sending: the message type, plus the request whose fillBuffer writes the
		 * content.
		 */
		public Nox2PacketBody(byte type, BasePacket content) {
			super(type, content);
		}

		/**
		 * Answers (head type 3) and reports (type 1) are parsed by message type; any other head
		 * type is rejected.
		 */
		@Override
		public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
			// The type byte follows the head directly, so the buffer must be positioned where
			// head.parseBuffer stopped.
			type = buffer.get();
			if (head.type != 3 && head.type != 1) {
				return null;
			}
			// Each case only chooses the content class, and no content bytes are read until the
			// raw copy below. AlarmGetRsp and WorkModeRsp receive the head because they depend on
			// the head type or the device type.
			switch (type) {
			case MsgType.DEVICE_INFO:
				content = new DeviceInfoRsp();
				break;
			case MsgType.SCENE_CFG:
				content = new SceneConfigRsp();
				break;
			case MsgType.SET_ALARM_CFG:
				content = new AlarmGetRsp(head);
				break;
			case MsgType.SET_GESTURE:
				content = new GesttureGetRsp();
				break;
			case MsgType.SET_LIGHT_NIGHT:
				content = new NightLightRsp();
				break;
			case MsgType.SET_BUTTON_FUNCTION:
				content = new CenterKeyRsp();
				break;
			case MsgType.SET_AROMATHERAY_TIMER:
				content = new TimerGetRsp();
				break;
			case MsgType.SET_PIN:
				content = new PinStatusRsp();
				break;
			case MsgType.WORK_MODE_QUERY:
				content = new WorkModeRsp(head);
				break;
			case MsgType.LOG_GET:
				content = new LogGetRsp();
				break;
			case MsgType.TIMER_TASK_GET:
				content = new TimerTaskRsp();
				break;
			case MsgType.DELAY_CLOSE_GET:
				content = new DelayCloseRsp();
				break;
			case MsgType.GESTURE_COLOR_GET:
				content = new GestureColorRsp();
				break;
			case MsgType.WIFI_STATE_QUERY:
				content = new WifiStatusGetRsp();
				break;
			case MsgType.WIFI_IP_QUERY:
				content = new WifiIpGetRsp();
				break;
			case MsgType.UPDATE_STATE_QUERY:
				content = new UpdateStatusRsp();
				break;
			// Any unlisted type still parses, as a plain BaseRspPack, so the frame is kept rather
			// than dropped.
			default:
				content = new BaseRspPack();
				break;
			}
			// The content runs from after the type byte to the CRC.
			int pos = buffer.position();
			// Example: a limit of 30 with position 8 after the type byte gives len 30 - 8 - 8 = 14
			// content bytes. A frame too short for its CRC and tail gives len 0 or less and copies
			// nothing.
			int len = buffer.limit() - 8 - pos;
			if (len > 0) {
				short[] body = new short[len];
				for (int i = 0; i < len; i++) {
					// The & 0xFF keeps each byte unsigned, so 0xF0 is stored as 240, not -16. The
					// loop also moves the position to the start of the CRC.
					body[i] = (short) (buffer.get() & 0xFF);
				}
				// The raw content stays on the packet whether or not the typed parse below
				// succeeds.
				setPacketBody(body);
			}
			// The content reads only its own bytes, so a short SET answer ends where it ends.
			try {
				// slice() makes index 0 the first content byte, and Math.max turns a negative
				// length into an empty view rather than a negative length, which wrap would
				// reject.
				content.parseBuffer(ByteBuffer.wrap(buffer.array(), pos, Math.max(len, 0)).slice());
			} catch (Exception e) {
				// Any read past the end of the slice, or any other content error, lands here; the
				// frame is logged with its type and dropped.
				SdkLog.log("Nox2Packet parse type:" + type + " fail:" + e);
				return null;
			}
			return buffer;
		}
	}

	/**
	 * One content byte: the recovery mode's value.
	 */
	public static class RecoveryModeReq extends BasePacket {
		INoxManager.RecoveryMode mode;

		public RecoveryModeReq(INoxManager.RecoveryMode mode) {
			this.mode = mode;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(mode.getValue());
			return buffer;
		}
	}

	/**
	 * The light's light control, the control mode given as the nox names it.
	 */
	public static class LightCtrlReq extends BleLightPacket.LightCtrlReq {
		public LightCtrlReq(byte action, ISleepAidManager.SleepAidCtrlMode sleepAidCtrlMode, byte lightMode,
				byte brightness, SPLight light) {
			// The control mode is converted by its numeric value, so SleepAidCtrlMode and
			// LightOptMode must use the same numbers for the same mode.
			super(action, ILightManager.LightOptMode.value2Type(sleepAidCtrlMode.getValue()), lightMode, brightness, light);
		}
	}

	/**
	 * The light's music control, the control mode given as the nox names it.
	 */
	public static class MusicCtrlReq extends BleLightPacket.MusicCtrlReq {
		public MusicCtrlReq(byte action, ISleepAidManager.SleepAidCtrlMode sleepAidCtrlMode, int musicID, byte volume,
				byte playMode) {
			// Same value-based conversion as LightCtrlReq; track id, volume and play mode pass
			// through unchanged.
			super(action, ILightManager.LightOptMode.value2Type(sleepAidCtrlMode.getValue()), musicID, volume, playMode);
		}
	}

	/**
	 * SET, source, album id, a 2-byte track count, then 4 bytes per track id.
	 */
	public static class MusicListReq extends BasePacket {
		private SPAlbum album;

		public MusicListReq(SPAlbum album) {
			this.album = album;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(OperateType.SET);
			buffer.put(album.getMusicFrom().getValue());
			buffer.putInt(album.getAlbumID());
			// A null track list is sent as count 0 with no ids. Example: three tracks write 1 + 1
			// + 4 + 2 + 3 * 4 = 20 bytes.
			short size = (short) (album.getMusicList() == null ? 0 : album.getMusicList().size());
			buffer.putShort(size);
			// Writes exactly size ids, matching the count just written.
			for (int i = 0; i < size; i++) {
				buffer.putInt(album.getMusicList().get(i).getMusicID());
			}
			return buffer;
		}
	}

	/**
	 * SET (or GET alone), one scene, then the scene record of {@link BleNoxAidInfo}.
	 */
	public static class SceneConfigReq extends BasePacket {
		private DeviceType deviceType;
		private byte operation;
		private BleNoxAidInfo aidInfo;

		/**
		 * Builds the GET form, which sends only the operation byte; the SET form needs aidInfo,
		 * which only the other constructor creates.
		 */
		public SceneConfigReq(DeviceType deviceType, byte operation) {
			this.deviceType = deviceType;
			this.operation = operation;
		}

		/**
		 * Builds a SET request for one scene from its parts; the four colour bytes become an
		 * SPLight and stopTime becomes the aid stop duration.
		 */
		public SceneConfigReq(DeviceType deviceType, byte volume, byte brightness, byte r, byte g, byte b, byte w,
				short stopTime) {
			this(deviceType, OperateType.SET);
			aidInfo = new BleNoxAidInfo();
			aidInfo.setVolume(volume);
			aidInfo.setBrightness(brightness);
			SPLight light = new SPLight();
			light.setR(r);
			light.setG(g);
			light.setB(b);
			light.setW(w);
			aidInfo.setLight(light);
			aidInfo.setAidStopDuration(stopTime);
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(operation);
			if (operation == OperateType.SET) {
				buffer.put((byte) 1);// 个数
				// The record layout belongs to BleNoxAidInfo.fillBuffer, and SceneConfigRsp reads
				// it back by fixed offsets, so the two must change together.
				aidInfo.fillBuffer(buffer);
			}
			return buffer;
		}
	}

	/**
	 * The GET reply: operation, scene count, then the record {@link BleNoxAidInfo#fillBuffer}
	 * writes.
	 */
	public static class SceneConfigRsp extends BaseRspPack {
		public BleNoxAidInfo aidInfo;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			// The conditions short-circuit and each get() consumes a byte. Only a successful GET
			// reply with a scene count above 0 creates aidInfo; otherwise it stays null.
			if (rspCode == 0 && buffer.hasRemaining() && buffer.get() == OperateType.GET && buffer.get() > 0) {
				aidInfo = new BleNoxAidInfo();
				// scene id, enable, 4 reserved bytes and two 14-byte blocks, then count, item id
				buffer.position(buffer.position() + 8 + 1 + 4 + 2 * 14 + 2);
				buffer.get();// play mode
				aidInfo.setVolume(buffer.get());
				aidInfo.setBrightness(buffer.get());
				aidInfo.setLight(readLight(buffer));
				aidInfo.setSmartFlag(buffer.get());
				// The & 0xFF reads the duration unsigned, so a byte of 0xB4 gives 180 rather than
				// -76.
				aidInfo.setAidStopDuration((short) (buffer.get() & 0xFF));
			}
			return buffer;
		}
	}

	/**
	 * The content is the delay time alone, two bytes in the buffer's byte order.
	 */
	public static class DelayCloseReq extends BasePacket {
		public short delayTime;

		public DelayCloseReq(short delayTime) {
			this.delayTime = delayTime;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putShort(delayTime);
			return buffer;
		}
	}

	public static class DelayCloseRsp extends BaseRspPack {
		public short delayTime;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			// On a non-zero response code, delayTime stays 0 and nothing more is read.
			if (rspCode == 0) {
				delayTime = buffer.getShort();
			}
			return buffer;
		}
	}

	/**
	 * One time mission as 22 bytes: id, on, start and end time, repeat, mode, RGBW, brightness,
	 * music id (2), volume, play mode, valid, timestamp (4).
	 */
	public static class TimerTaskReq extends BasePacket {
		public BleNoxTimeMission timer;

		public TimerTaskReq(BleNoxTimeMission timer) {
			this.timer = timer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// The field order here is the order TimerTaskRsp reads back; changing one side without
			// the other misaligns every later field.
			buffer.put(timer.getTimeID());
			// The open flag is written as 1 or 0, and TimerTaskRsp treats only 1 as open.
			buffer.put((byte) (timer.isOpen() ? 1 : 0));
			buffer.put(timer.getStartHour());
			buffer.put(timer.getStartMinute());
			buffer.put(timer.getEndHour());
			buffer.put(timer.getEndMinute());
			buffer.put(timer.getRepeat());
			buffer.put(timer.getMode());
			// A mission without a light is sent as four zero bytes, since writeLight needs a
			// non-null SPLight.
			writeLight(buffer, timer.getLight() == null ? new SPLight() : timer.getLight());
			buffer.put(timer.getBrightness());
			buffer.putShort(timer.getMusicID());
			buffer.put(timer.getVolume());
			buffer.put(timer.getPlayMode());
			buffer.put(timer.getValid());
			buffer.putInt(timer.getTimeStamp());
			return buffer;
		}
	}

	/**
	 * Count, then the records {@link TimerTaskReq} writes.
	 */
	public static class TimerTaskRsp extends BaseRspPack {
		/**
		 * Starts empty, so a reply with a non-zero response code yields an empty list rather than
		 * null.
		 */
		public List<BleNoxTimeMission> list = new ArrayList<BleNoxTimeMission>();

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				// count records of 22 bytes follow. A content shorter than that throws, and
				// Nox2PacketBody then drops the frame.
				byte count = buffer.get();
				for (int i = 0; i < count; i++) {
					BleNoxTimeMission timer = new BleNoxTimeMission();
					timer.setTimeID(buffer.get());
					// Only the byte 1 counts as open; any other value reads as closed.
					timer.setOpen(buffer.get() == 1);
					timer.setStartHour(buffer.get());
					timer.setStartMinute(buffer.get());
					timer.setEndHour(buffer.get());
					timer.setEndMinute(buffer.get());
					timer.setRepeat(buffer.get());
					timer.setMode(buffer.get());
					timer.setLight(readLight(buffer));
					timer.setBrightness(buffer.get());
					timer.setMusicID(buffer.getShort());
					timer.setVolume(buffer.get());
					timer.setPlayMode(buffer.get());
					timer.setValid(buffer.get());
					timer.setTimeStamp(buffer.getInt());
					list.add(timer);
				}
			}
			return buffer;
		}
	}

	/**
	 * Reads four bytes in R, G, B, W order into a new SPLight. This is the order writeLight uses,
	 * so every colour field in this class round-trips.
	 */
	static SPLight readLight(ByteBuffer buffer) {
		SPLight light = new SPLight();
		light.setR(buffer.get());
		light.setG(buffer.get());
		light.setB(buffer.get());
		light.setW(buffer.get());
		return light;
	}

	/**
	 * Writes R, G, B and W as four bytes; light must not be null.
	 */
	static void writeLight(ByteBuffer buffer, SPLight light) {
		buffer.put(light.getR());
		buffer.put(light.getG());
		buffer.put(light.getB());
		buffer.put(light.getW());
	}

	/**
	 * Count, then per colour: id, RGBW, valid.
	 */
	public static class GestureColorReq extends BasePacket {
		public List<WaveCustomColor> list;

		public GestureColorReq(List<WaveCustomColor> list) {
			this.list = list;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// The count byte is the list size cut to 8 bits, and each colour then takes 6 bytes,
			// so two colours write 1 + 12 = 13 bytes.
			buffer.put((byte) list.size());
			for (WaveCustomColor color : list) {
				buffer.put(color.getColorId());
				writeLight(buffer, color.getLight());
				buffer.put(color.getValid());
			}
			return buffer;
		}
	}

	public static class GestureColorRsp extends BaseRspPack {
		/**
		 * Empty, not null, when the response code is non-zero.
		 */
		public List<WaveCustomColor> list = new ArrayList<WaveCustomColor>();

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				// Each colour is read as the 6 bytes GestureColorReq writes: id, RGBW, valid.
				byte count = buffer.get();
				for (int i = 0; i < count; i++) {
					WaveCustomColor color = new WaveCustomColor();
					color.setColorId(buffer.get());
					color.setLight(readLight(buffer));
					color.setValid(buffer.get());
					list.add(color);
				}
			}
			return buffer;
		}
	}

	/**
	 * Action (enter or leave the preview), then RGBW.
	 */
	public static class GestureColorPreviewReq extends BasePacket {
		public byte action;
		public SPLight light;

		public GestureColorPreviewReq(byte action, SPLight light) {
			this.action = action;
			this.light = light;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// The content is 5 bytes, and light must not be null.
			buffer.put(action);
			writeLight(buffer, light);
			return buffer;
		}
	}

	/**
	 * The light's sleep-aid operation; in the four-value form the aroma flag follows.
	 */
	public static class SleepAidOperationReq extends BleLightPacket.SleepAidOperationReq {
		public byte aromaControl;
		/**
		 * Set only by the four-value constructor, so the three-value form writes exactly the
		 * light's layout with no extra byte.
		 */
		private boolean withAroma;

		public SleepAidOperationReq(byte operation, byte lightControl, byte musicControl) {
			super(operation, lightControl, musicControl);
		}

		public SleepAidOperationReq(byte operation, byte lightControl, byte musicControl, byte aromaControl) {
			this(operation, lightControl, musicControl);
			this.aromaControl = aromaControl;
			this.withAroma = true;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// The parent's bytes come first, and the aroma byte is appended after them.
			super.fillBuffer(buffer);
			if (withAroma) {
				buffer.put(aromaControl);
			}
			return buffer;
		}
	}

	/**
	 * SET, then one alarm as {@link BleNoxAlarmInfo#fillBuffer} writes it.
	 */
	public static class AlarmConfigReq extends BasePacket {
		public BleNoxAlarmInfo alarm;
		private DeviceType deviceType;

		public AlarmConfigReq(BleNoxAlarmInfo alarm, DeviceType deviceType) {
			this.alarm = alarm;
			this.deviceType = deviceType;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(OperateType.SET);
			buffer.put((byte) 1);// 个数
			// The record layout belongs to BleNoxAlarmInfo.fillBuffer and must match the 30-byte
			// record that AlarmGetRsp reads.
			alarm.fillBuffer(buffer);
			return buffer;
		}
	}

	/**
	 * The GET reply: operation, count, then 30-byte alarm records as {@link AlarmConfigReq} writes
	 * them; the byte after the brightness is the aroma rate on NoxSA.
	 */
	public static class AlarmGetRsp extends BaseRspPack {
		public List<BleNoxAlarmInfo> list = new ArrayList<BleNoxAlarmInfo>();
		public short deviceType;

		public AlarmGetRsp(BasePacketHead head) {
			// Keeps the head type for BaseRspPack and the device type for the aroma check below.
			super(head.type);
			this.deviceType = head.deviceType;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			// Only a successful GET reply fills the list; other replies leave it empty.
			if (rspCode == 0 && buffer.hasRemaining() && buffer.get() == OperateType.GET) {
				byte count = buffer.get();
				for (int i = 0; i < count; i++) {
					BleNoxAlarmInfo alarm = new BleNoxAlarmInfo();
					alarm.setAlarmID(buffer.getLong());
					alarm.setOpen(buffer.get() == 1);
					// Two bytes between the open flag and the hour are skipped. The reads in this
					// loop take 8 + 1 + 2 + 7 + 1 + 2 + 4 + 1 + 4 = 30 bytes per record.
					buffer.get();
					buffer.get();
					alarm.setHour(buffer.get());
					alarm.setMinute(buffer.get());
					alarm.setRepeat(buffer.get());
					alarm.setSnoozeCount(buffer.get());
					alarm.setSnoozeLength(buffer.get());
					alarm.setVolume(buffer.get());
					alarm.setBrightness(buffer.get());
					byte extern = buffer.get();
					// The byte is always consumed to keep the record aligned. It becomes the aroma
					// rate only for device types that DeviceType.isNoxSA accepts, and is discarded
					// otherwise.
					if (DeviceType.isNoxSA(DeviceType.getDeviceType(deviceType))) {
						alarm.setAromaRate(extern);
					}
					buffer.get();// 音乐来源
					buffer.get();
					alarm.setMusicID(buffer.getInt());
					buffer.get();
					alarm.setTimestamp(buffer.getInt());
					list.add(alarm);
				}
			}
			return buffer;
		}
	}

	/**
	 * The GET reply: operation, count, then per gesture its id, operation and 2 reserved bytes.
	 */
	public static class GesttureGetRsp extends BaseRspPack {
		public List<BleNoxGestureInfo> list = new ArrayList<BleNoxGestureInfo>();

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0 && buffer.hasRemaining() && buffer.get() == OperateType.GET) {
				byte count = buffer.get();
				for (int i = 0; i < count; i++) {
					BleNoxGestureInfo info = new BleNoxGestureInfo();
					info.setGesture(buffer.get());
					info.setOpt(buffer.get());
					// getShort here only skips the two reserved bytes; its value is discarded.
					buffer.getShort();
					list.add(info);
				}
			}
			return buffer;
		}
	}

	public static class NightLightRsp extends BaseRspPack {
		public BleNoxNightLightInfo light;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			// light stays null unless the reply is a successful GET. The record is 10 bytes:
			// enable, brightness, RGBW, start hour, start minute and a 2-byte duration.
			if (rspCode == 0 && buffer.hasRemaining() && buffer.get() == OperateType.GET) {
				light = new BleNoxNightLightInfo();
				// Enabled only when the byte is exactly 1.
				light.setEnable(buffer.get() == 1);
				light.setBrightness(buffer.get());
				light.setLight(readLight(buffer));
				light.setStartHour(buffer.get());
				light.setStartMinute(buffer.get());
				light.setDuration(buffer.getShort());
			}
			return buffer;
		}
	}

	public static class CenterKeyRsp extends BaseRspPack {
		public CenterKey centerKey;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			// centerKey stays null unless the reply is a successful GET, and each of the three
			// flags is true only for the byte 1.
			if (rspCode == 0 && buffer.hasRemaining() && buffer.get() == OperateType.GET) {
				centerKey = new CenterKey();
				centerKey.setLightEnable(buffer.get() == 1);
				centerKey.setAudioEnable(buffer.get() == 1);
				centerKey.setAromaEnable(buffer.get() == 1);
			}
			return buffer;
		}
	}

	public static class PinStatusRsp extends BaseRspPack {
		public byte status;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			// status stays 0 unless a successful GET reply carries one byte after the operation.
			if (rspCode == 0 && buffer.hasRemaining() && buffer.get() == OperateType.GET) {
				status = buffer.get();
			}
			return buffer;
		}
	}

	/**
	 * Control mode, then the aroma speed.
	 */
	public static class AromatherapyReq extends BasePacket {
		public ISleepAidManager.SleepAidCtrlMode aidCtrlMode;
		public INoxManager.AromaSpeed speed;

		public AromatherapyReq(ISleepAidManager.SleepAidCtrlMode aidCtrlMode, INoxManager.AromaSpeed speed) {
			this.aidCtrlMode = aidCtrlMode;
			this.speed = speed;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Both enums supply their byte through getValue, and no other bytes follow.
			buffer.put(aidCtrlMode.getValue());
			buffer.put(speed.getValue());
			return buffer;
		}
	}

	/**
	 * Start (action 1 in the common mode): aroma rate, brightness, light mode and RGBW as in
	 * {@link LightCtrlReq}.
	 */
	public static class OneKeyStartReq extends BasePacket {
		public byte aromaRate, lightBrightness, lightMode;
		public SPLight light;

		public OneKeyStartReq(byte aromaRate, byte lightBrightness, byte lightMode, SPLight light) {
			this.aromaRate = aromaRate;
			this.lightBrightness = lightBrightness;
			this.lightMode = lightMode;
			this.light = light;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// The low 4 bits hold action 1 and the high 4 bits hold the COMMON mode's value, so
			// that value must fit in 4 bits; a value of 2, for example, would give 0x21.
			buffer.put((byte) (1 | (ISleepAidManager.SleepAidCtrlMode.COMMON.getValue() << 4)));
			buffer.put(aromaRate);
			buffer.put(lightBrightness);
			buffer.put(lightMode);
			// Light modes 0 and 1 carry four RGBW bytes, for 8 content bytes. Any other mode sends
			// one zero byte instead, for 5 bytes, and light may then be null.
			if (lightMode == 0x00 || lightMode == 0x01) {
				writeLight(buffer, light);
			} else {
				buffer.put((byte) 0);
			}
			return buffer;
		}
	}

	/**
	 * SET, the edit mode, the count, then each timer as {@link AromaTimer#fillbuffer} writes it.
	 */
	public static class AromatherapyTimerReq extends BasePacket {
		public INoxManager.AromaCtrlMode cmd;
		public List<AromaTimer> timers;

		public AromatherapyTimerReq(INoxManager.AromaCtrlMode cmd, List<AromaTimer> timers) {
			this.cmd = cmd;
			this.timers = timers;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(OperateType.SET);
			buffer.put(cmd.getValue());
			// The count is the list size cut to a byte. A null list sends count 0 and no timers,
			// so the content is just the 3 header bytes.
			buffer.put((byte) (timers == null ? 0 : timers.size()));
			if (timers != null) {
				for (AromaTimer timer : timers) {
					// Each timer writes itself, and TimerGetRsp reads the same 15-byte layout
					// back, so the two must change together.
					timer.fillbuffer(buffer);
				}
			}
			return buffer;
		}
	}

	/**
	 * The GET reply: operation, count, then 15-byte timers as {@link AromaTimer#fillbuffer} writes
	 * them.
	 */
	public static class TimerGetRsp extends BaseRspPack {
		/**
		 * Empty rather than null when the reply is not a successful GET.
		 */
		public List<AromaTimer> list = new ArrayList<AromaTimer>();

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0 && buffer.hasRemaining() && buffer.get() == OperateType.GET) {
				byte count = buffer.get();
				for (int i = 0; i < count; i++) {
					AromaTimer timer = new AromaTimer();
					// 15 bytes per timer: an 8-byte id, open, hour, minute, repeat, a 2-byte
					// duration and the speed.
					timer.setSeqId(buffer.getLong());
					timer.setOpen(buffer.get() == 1);
					timer.setStartHour(buffer.get());
					timer.setStartMin(buffer.get());
					timer.setRepeat(buffer.get());
					timer.setContinueTime(buffer.getShort());
					// The speed byte is mapped to the enum through AromaSpeed.value2Type.
					timer.setAromaSpeed(INoxManager.AromaSpeed.value2Type(buffer.get()));
					list.add(timer);
				}
			}
			return buffer;
		}
	}

	/**
	 * Work status, with a response code only in an answer (a report, head type 1, has none):
	 * current light id, scenes, alarm, light, the aroma rate on NoxSA, then music.
	 */
	public static class WorkModeRsp extends BaseRspPack {
		public BleNoxWorkStatus workMode;
		/**
		 * Taken from the head, so the aroma byte is read only for device types that
		 * DeviceType.isNoxSA accepts.
		 */
		public short deviceType;

		public WorkModeRsp(BasePacketHead head) {
			super(head.type);
			deviceType = head.deviceType;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// A report (head type 1) carries no response code, so BaseRspPack's parse is skipped
			// and the content starts at the light id. The rspCode check below then passes only if
			// rspCode starts at 0.
			if (this.type != 1) {
				super.parseBuffer(buffer);
			}
			if (rspCode == 0) {
				workMode = new BleNoxWorkStatus();
				buffer.get();// curLightId
				// Each scene entry is skipped as 9 bytes, an 8-byte value and one byte, so two
				// scenes skip 18 bytes.
				byte sceneNum = buffer.get();
				for (int i = 0; i < sceneNum; i++) {
					buffer.getLong();
					buffer.get();
				}
				buffer.get();
				buffer.get();
				workMode.setAlarmStatus(buffer.get());
				workMode.setAlarmID(buffer.getLong());
				workMode.setLightStatus(buffer.get());
				workMode.setBrightness(buffer.get());
				workMode.setLightMode(buffer.get());
				// Light mode 2 carries one byte in place of RGBW, so that byte is skipped and the
				// light is set to a new SPLight with all levels 0. Every other mode reads four
				// colour bytes.
				if (workMode.getLightMode() == 2) {
					buffer.get();
					workMode.setLight(new SPLight());
				} else {
					workMode.setLight(readLight(buffer));
				}
				// The aroma byte exists only on devices that DeviceType.isNoxSA accepts; reading
				// it on other devices would shift the music fields.
				if (DeviceType.isNoxSA(DeviceType.getDeviceType(deviceType))) {
					workMode.setAromaRate(buffer.get());
				}
				workMode.setMusicStatus(buffer.get());
				workMode.setVolume(buffer.get());
				byte musicFrom = buffer.get();
				// The music fields depend on the source byte. LOCAL has a 2-byte id; the other
				// checked source has a skipped byte, then a 4-byte id. Any other source reads
				// nothing more, leaving music id and play mode unset.
				if (musicFrom == IMusicManager.MusicFrom.LOCAL.getValue()) {
					workMode.setMusicID(buffer.getShort());
					workMode.setPlayMode(buffer.get());
				} else if (musicFrom == IMusicManager.MusicFrom.PELREREX_SINGLE.getValue()) {
					buffer.get();
					workMode.setMusicID(buffer.getInt());
					workMode.setPlayMode(buffer.get());
				}
			}
			return buffer;
		}
	}

}
