/*
 * Talks to a remote device service over the socket connection inherited from SocketManager,
 * through one shared instance created by getInstance. Each public query or command checks its
 * arguments and the connection, then builds a fixed-offset binary payload on the shared executor.
 * It sends the payload with requestServer or postNotice and passes the returned CallbackData to
 * dataCallback, tagged with a string callback type. Replies are decoded per message type in
 * parseRespone. Unsolicited frames are decoded in parsePost and fanned out to the registered
 * listener lists. The channel id from the 0x205 login reply is kept in SocketFrame.ChannelID.
 */
package com.pelrerex.sdk.sdc100;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.sdc100.domain.MICState;
import com.pelrerex.sdk.sdc100.domain.RealTimeData;
import com.pelrerex.sdk.sdc100.domain.SleepState;
import com.pelrerex.sdk.sdc100.domain.WorkStatus;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDC100TcpManager extends SocketManager implements IBaseCallback {
    
    private static final String TAG = SDC100TcpManager.class.getSimpleName();
    /**
     * Context from the first getInstance call; every request passes it to checkSocketConnectState.
     */
    private Context mContext;

    /**
     * Zero-length array used only as the monitor for creating the single instance.
     */
    private static final byte[] mLock = new byte[0];
    private static SDC100TcpManager instance = null;

    /**
     * Connection-state callbacks, kept free of null and duplicates by addConnectionStateCallback.
     */
    private final ArrayList<IConnectionStateCallback> connectionStateCallbacks = new ArrayList<IConnectionStateCallback>();
    /**
     * Each listener list is copy-on-write, so a dispatch loop walks the snapshot taken when it
     * starts. A listener added during dispatch first hears the next event.
     */
    private CopyOnWriteArrayList<OnlineStateListener> mOnlineStateListeners = new CopyOnWriteArrayList<OnlineStateListener>();
    private CopyOnWriteArrayList<SleepReportUploadStateListener> mSleepReportStateListeners = new CopyOnWriteArrayList<SleepReportUploadStateListener>();
    private CopyOnWriteArrayList<RealtimeDataListener> mRealtimeDataListeners = new CopyOnWriteArrayList<RealtimeDataListener>();
    private CopyOnWriteArrayList<RealtimeSleepStateListener> mRealtimeSleepStateListeners = new CopyOnWriteArrayList<RealtimeSleepStateListener>();
    private CopyOnWriteArrayList<MICStateListener> mMICStateListeners = new CopyOnWriteArrayList<MICStateListener>();
    private CopyOnWriteArrayList<WorkStatusListener> mWorkStatusListeners = new CopyOnWriteArrayList<WorkStatusListener>();

    private SDC100TcpManager(Context context) {
        mContext = context;
        // Registers this object as the base class's IBaseCallback before any request can be made
        // through it.
        registCallBack(this);
    }

    /**
     * Double-checked creation under mLock. The first caller's context is kept and later contexts
     * are ignored: getInstance(a) followed by getInstance(b) returns the manager still holding a.
     */
    public static SDC100TcpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new SDC100TcpManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Skips null and a callback already present, so adding the same callback twice leaves a single
     * entry.
     */
    public void addConnectionStateCallback(IConnectionStateCallback stateCallback) {
        if (stateCallback != null && !connectionStateCallbacks.contains(stateCallback)) {
            connectionStateCallbacks.add(stateCallback);
        }
    }

    /**
     * Removing an absent callback changes nothing.
     */
    public void removeConnectionStateCallback(IConnectionStateCallback stateCallback) {
        connectionStateCallbacks.remove(stateCallback);
    }

    /**
     * Synchronized on this manager. Null and duplicate listeners are skipped, and unregistering an
     * absent one is a no-op.
     */
    public synchronized void registOnlineStateListener(OnlineStateListener onlineStateListener) {
        if (onlineStateListener != null && !mOnlineStateListeners.contains(onlineStateListener)) {
            mOnlineStateListeners.add(onlineStateListener);
        }
    }

    public synchronized void unregistOnlineStateListener(OnlineStateListener onlineStateListener) {
        mOnlineStateListeners.remove(onlineStateListener);
    }
    
    /**
     * The contains check drops duplicates. The list is set at construction, so the null test
     * always passes.
     */
    public synchronized void registSleepReportUploadStateListener(SleepReportUploadStateListener sleepReportUploadState) {
        if (mSleepReportStateListeners != null && !mSleepReportStateListeners.contains(sleepReportUploadState)) {
            mSleepReportStateListeners.add(sleepReportUploadState);
        }
    }

    public synchronized void unregistSleepReportUploadStateListener(SleepReportUploadStateListener onlineStateListener) {
        mSleepReportStateListeners.remove(onlineStateListener);
    }

    public synchronized void registRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
        if (mRealtimeDataListeners != null && !mRealtimeDataListeners.contains(realtimeDataListener)) {
            mRealtimeDataListeners.add(realtimeDataListener);
        }
    }

    public synchronized void unregistRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
        mRealtimeDataListeners.remove(realtimeDataListener);
    }
    
    public synchronized void registRealtimeSleepStateListener(RealtimeSleepStateListener realtimeSleepStateListener) {
        if (mRealtimeSleepStateListeners != null && !mRealtimeSleepStateListeners.contains(realtimeSleepStateListener)) {
            mRealtimeSleepStateListeners.add(realtimeSleepStateListener);
        }
    }

    public synchronized void unregistRealtimeSleepStateListener(RealtimeSleepStateListener realtimeSleepStateListener) {
        mRealtimeSleepStateListeners.remove(realtimeSleepStateListener);
    }
    
    public synchronized void registMICStateListener(MICStateListener stateListener) {
        if (mMICStateListeners != null && !mMICStateListeners.contains(stateListener)) {
            mMICStateListeners.add(stateListener);
        }
    }
    
    public synchronized void unregistMICStateListener(MICStateListener stateListener) {
        mMICStateListeners.remove(stateListener);
    }
    
    public synchronized void registWorkStatusListener(WorkStatusListener listener) {
        if (mWorkStatusListeners != null && !mWorkStatusListeners.contains(listener)) {
            mWorkStatusListeners.add(listener);
        }
    }
    
    public synchronized void unregistWorkStatusListener(WorkStatusListener listener) {
        mWorkStatusListeners.remove(listener);
    }

    /**
     * 使用sid登录
     */
    public boolean loginBySid(String sid) {
        // Sends login message type 0x205. When its reply arrives, parseRespone copies the frame's
        // channel into SocketFrame.ChannelID.
        return super.loginBySid((short) 0x205, sid);
    }

    /**
     * 获取设备在线状态
     */
    public void queryDeviceOnlineState(final short deviceType, final String deviceId) {
        // An empty or null id reports status -5 through parameterErr, on the caller's thread and
        // before any socket check.
        if(TextUtils.isEmpty(deviceId)) {
            parameterErr("online_state_get");
            return;
        }
        // When the socket is not connected, the method returns without queuing any work.
        if(!checkSocketConnectState(mContext, "online_state_get", (short) 0, null)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Payload: id bytes from offset 0, device type in bytes 14-15. A 15- or 16-byte
                // encoded id is partly overwritten by the type. Anything longer makes arraycopy
                // throw inside the executor task.
                byte[] buf = new byte[16];
                byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
                System.arraycopy(deviceIdArr, 0, buf, 0, deviceIdArr.length);
                System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);

                // parseRespone decodes the 0x401 reply into a single online-state byte as the
                // result. The callback type is set after the request returns, so dataCallback
                // receivers can tell which query the data answers.
                CallbackData<?> data = requestServer(buf, (short) 0x401, deviceId);
                data.setCallbackType("online_state_get");
                dataCallback(data);
            }
        };
        // Building, sending and reporting all run on the shared executor, not on the caller's
        // thread.
        sTheadExecutor.execute(r);
    }
    
    /**
     * 查询是否正在检测,和什么时候开始
     */
    public void queryCollectState(final short deviceType, final String deviceId, final int num) {
        if(TextUtils.isEmpty(deviceId)) {
            parameterErr("collect_state_get");
            return;
        }
        if(!checkSocketConnectState(mContext, "collect_state_get", (short) 0, null)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Same id/type layout as the online query, plus num as one trailing byte at offset
                // 16.
                byte[] buf = new byte[17];
                byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
                System.arraycopy(deviceIdArr, 0, buf, 0, deviceIdArr.length);
                System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);
                // Only the low 8 bits of num are kept, so 300 is sent as 44.
                buf[buf.length - 1] = (byte) num;

                // The 0x402 reply becomes a CollectState holding a state byte and an int start
                // time.
                CallbackData<?> data = requestServer(buf, (short) 0x402, deviceId);
                data.setCallbackType("collect_state_get");
                dataCallback(data);
            }
        };
        sTheadExecutor.execute(r);
    }
    
    /**
     * 获取设备睡眠状态（入睡、清醒、离床、坐起状态）
     */
    public void querySleepState(final short deviceType, final String deviceId, final int num) {
        if(TextUtils.isEmpty(deviceId)) {
            parameterErr("sleep_state_get");
            return;
        }
        if(!checkSocketConnectState(mContext, "sleep_state_get", (short) 0, null)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Identical layout to the collect-state query; only message type 0x406 differs.
                byte[] buf = new byte[17];
                byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
                System.arraycopy(deviceIdArr, 0, buf, 0, deviceIdArr.length);
                System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);
                buf[buf.length - 1] = (byte) num;

                // Decoded into a SleepState. Its sit-up flag stays unset when the reply ends after
                // the fourth flag byte.
                CallbackData<?> data = requestServer(buf, (short) 0x406, deviceId);
                data.setCallbackType("sleep_state_get");
                dataCallback(data);
            }
        };
        sTheadExecutor.execute(r);
    }
    /**
     * 获取固件实时麦状态
     */
    public void micStateGet() {
        if(!checkSocketConnectState(mContext, "mic_state_get", (short) 0, null)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Has no payload, so the type-only requestServer overload is used. The six reply
                // bytes after offset 2 become a MICState.
                CallbackData<?> data = requestServer((short) 0x25F3);
                data.setCallbackType("mic_state_get");
                dataCallback(data);
            }
        };
        sTheadExecutor.execute(r);
    }
    
    /**
     * 开启实时数据
     */
    public void startRealTimeData(final short deviceType, final String deviceId, final int num) {
        if(TextUtils.isEmpty(deviceId)) {
            parameterErr("realtime_data_start");
            return;
        }
        if(!checkSocketConnectState(mContext, "realtime_data_start", (short) 0, null)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 19 bytes: code 0x07 in 0-1, id in 2-15, device type in 16-17, num in 18. An id
                // longer than 14 encoded bytes runs into the type field, as in the queries.
                byte[] buf = new byte[19];
                System.arraycopy(ByteUtil.short2byte((short) 0x07), 0, buf, 0, 2);
                byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
                System.arraycopy(deviceIdArr, 0, buf, 2, deviceIdArr.length);
                System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
                buf[buf.length - 1] = (byte) num;
                
                // Sent as a notice rather than a request. Realtime records are decoded in
                // parsePost under frame type 0x500.
                CallbackData<?> data = postNotice(buf, deviceId);
                data.setCallbackType("realtime_data_start");
                dataCallback(data);
            }
        };
        sTheadExecutor.execute(r);
    }
    
    /**
     * 停止实时数据
     */
    public void stopRealTimeData(final short deviceType, final String deviceId, final int num) {
        if(TextUtils.isEmpty(deviceId)) {
            parameterErr("realtime_data_stop");
            return;
        }
        if(!checkSocketConnectState(mContext, "realtime_data_stop", (short) 0, null)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Same layout as startRealTimeData, with code 0x08 in the first two bytes.
                byte[] buf = new byte[19];
                System.arraycopy(ByteUtil.short2byte((short) 0x08), 0, buf, 0, 2);
                byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
                System.arraycopy(deviceIdArr, 0, buf, 2, deviceIdArr.length);
                System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
                buf[buf.length - 1] = (byte) num;
                
                CallbackData<?> data = postNotice(buf, deviceId);
                data.setCallbackType("realtime_data_stop");
                dataCallback(data);
            }
        };
        sTheadExecutor.execute(r);
    }
    
    /**
     * 停止采集
     */
    public void stopCollection(final int userId, final short deviceType, final String deviceId, final int num,  final int timestamp) {
        if(TextUtils.isEmpty(deviceId)) {
            parameterErr("collect_stop");
            return;
        }
        if(!checkSocketConnectState(mContext, "collect_stop", (short) 0, null)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 27 bytes: code 0x0a in 0-1, id in 2-15, type in 16-17, num at 18 (27 - 9),
                // userId in 19-22 (27 - 8) and timestamp in 23-26 (27 - 4).
                byte[] buf = new byte[27];
                System.arraycopy(ByteUtil.short2byte((short) 0x0a), 0, buf, 0, 2);
                byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
                System.arraycopy(deviceIdArr, 0, buf, 2, deviceIdArr.length);
                System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
                buf[buf.length - 9] = (byte) num;
                System.arraycopy(ByteUtil.int2byte(userId), 0, buf, buf.length - 8, 4);
                System.arraycopy(ByteUtil.int2byte(timestamp), 0, buf, buf.length - 4, 4);
                
                CallbackData<?> data = postNotice(buf, deviceId);
                data.setCallbackType("collect_stop");
                dataCallback(data);
            }
        };
        sTheadExecutor.execute(r);
    }
    
    /**
     * 设备升级
     */
    public void upgradeDevice(final float upgradeVersion, final short deviceType, final String deviceId) {
        // A negative version or an empty id reports status -5 through parameterErr. A version of
        // zero is accepted.
        if(upgradeVersion < 0 || TextUtils.isEmpty(deviceId)) {
            parameterErr("device_upgrade");
            return;
        }
        if(!checkSocketConnectState(mContext, "device_upgrade", (short) 0, null)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 21 bytes: code 0x20 in 0-1, id in 2-15, type in 16-17, the constant 3 at 18 and
                // the scaled version in 19-20.
                byte[] buf = new byte[21];
                System.arraycopy(ByteUtil.short2byte((short) 0x20), 0, buf, 0, 2);
                byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
                System.arraycopy(deviceIdArr, 0, buf, 2, deviceIdArr.length);
                System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
                buf[buf.length-3] = (byte) 3;
                // Values above 327.67 do not fit in a short.
                short version = (short) Math.round(upgradeVersion * 100);
                // The version is scaled by 100 and rounded, so 1.25 is sent as 125 and 3.27 as
                // 327.
                System.arraycopy(ByteUtil.short2byte(version), 0, buf, buf.length - 2, 2);
                
                // The result is forced to 0 after posting. Progress for the same device_upgrade
                // callback type is reported later by parsePost from notice sub-code 0x21, with the
                // percent as its result.
                CallbackData data = postNotice(buf, deviceId);
                data.setCallbackType("device_upgrade");
                data.setResult(0);
                dataCallback(data);
            }
        };
        sTheadExecutor.execute(r);
    }

    @Override
    public void onResultCallback(CallbackData cd) {
    }

    @Override
    public void getDeviceVersion(int timeout) {
    }

    @Override
    public void getDeviceInfo(int timeout) {
    }

    @Override
    public byte[] getHeartbeatData() {
        // req heartbeat
        List<SocketFrame> list = SocketFrame.createFrames(new byte[0], (byte) 1, (short) 0, (short) 0,
                SocketFrame.createNewSerialCode(), "");
        // The heartbeat is built with an empty payload, frame type 1, zero message fields and a
        // fresh serial code. Only the first frame of the returned list is serialized.
        SocketFrame sf = list.get(0);
        byte[] data = SocketFrame.frame2Byte(sf);
        return data;
    }

    public void connectDevice(final String address, final DeviceType deviceType, final int timeout) {
    }

    public void deviceOper(byte frameType, byte msgType, byte[] payload, int timeout, IResultCallback callback) {
    }

    public CallbackData deviceOper(byte frameType, byte msgType, byte[] payload, int timeout) {
        return null;
    }

    /**
     * 回调response数据
     */
    @Override
    protected void parseRespone(CallbackData data, SocketFrame frame) {
        // Reply fields are read big-endian, ByteBuffer's default order.
        ByteBuffer buffer = ByteBuffer.wrap(frame.getMsgContent());
        
        short status = frame.getMsgStatus();
        // Any nonzero frame status collapses to -3. The raw value survives only in the log and,
        // for unlisted types, as the result.
        if(status == 0) {
            data.setStatus((short) 0);
        } else {
            data.setStatus((short) -3);//服务器请求失败
        }
        
        int msgType = frame.getMsgType();
        SdkLog.log(TAG + " parse response msgType:" + msgType + ",status:" + status + ",data:" + Arrays.toString(frame.getMsgContent()));
        switch (msgType) {
        case 0x205:// 登录sid支持
        	// The channel is stored in a static SocketFrame field, so it is shared process-wide
        	// rather than held by this instance.
        	SocketFrame.ChannelID = frame.getGallery();
        	break;
        case 0x401:// 查询设备在线状态
            // Reply layout: 2 leading bytes, id at 2-15, type at 16-17, online byte at 18. trim
            // also strips NUL padding, because String.trim removes every char up to U+0020.
            int start = 2;
            buffer.position(start);
            byte[] dst = new byte[14];
            buffer.get(dst, 0, dst.length);
            String deviceId = new String(dst).trim();
            
            start += dst.length;
            buffer.position(start);
            short deviceType = buffer.getShort();
            
            start += 2;
            buffer.position(start);
            byte onlineState = buffer.get();
            data.setResult(onlineState);
            SdkLog.log(TAG + " parse response online deviceId:" + deviceId + ",dType:" + deviceType + ",lineState:" + onlineState);
            break;
        case 0x402:// 查询检测阶段
            // The position steps leave the reader at offset 19 (2 + 14 + 2 + 1). The state byte is
            // read there and the start time from bytes 20-23.
            int pos = 2;
            buffer.position(pos);
            pos += 14;
            buffer.position(pos);
            pos += 2;
            
            buffer.position(pos);
            pos += 1;
            
            buffer.position(pos);
            pos += 1;

            byte state = buffer.get();
            int startTime = buffer.getInt();
            CollectState collectState = new CollectState();
            collectState.setState(state);
            collectState.setStartTime(startTime);
            data.setResult(collectState);
            break;
        case 0x406:// 查询睡眠状态，入睡、清醒、离床
            // Flags start at 19, after 2 + 14 + 2 + 1 skipped bytes: asleep 19, wakeup 20,
            // out-of-bed 21, byte 22 skipped, sit-up 23.
            pos = 2;
            pos += 14;
            pos += 2;
            pos += 1;
            buffer.position(pos);

            SleepState sleepState = new SleepState();
            sleepState.setAsleepFlag(buffer.get());
            sleepState.setWakeupFlag(buffer.get());
            sleepState.setOutOfBedFlag(buffer.get());
            buffer.get();
            // Guarding the fifth read lets a 23-byte reply decode without
            // BufferUnderflowException, leaving the sit-up flag at its default.
            if(buffer.hasRemaining()) {
                sleepState.setSitupFlag(buffer.get());
            }
            data.setResult(sleepState);
            break;
        case 0x25F3:// 获取固件实时麦状态
            // Reply fields sit at 2-7, two bytes later than in the 0x25F3 notice handled by
            // parsePost.
            pos = 2;
            buffer.position(pos);
            MICState micState = new MICState();
            micState.setLeftMICState(buffer.get());
            micState.setRightMICState(buffer.get());
            micState.setLeftSensorState(buffer.get());
            micState.setRightSensorState(buffer.get());
            micState.setLeftThreshold(buffer.get());
            micState.setRightThreshold(buffer.get());
            data.setResult(micState);
            break;
        default:
            // For other types the result is the raw frame status, so a reply with status 5 gets
            // result 5 and status -3.
            data.setResult(status);
            break;
        }
    }

    /**
     * 解析主动通知数据,通知类消息
     */
    @Override
    protected void parsePost(SocketFrame frame) {
        // Notice payloads other than 0x100 start directly with their fields, with no 2-byte
        // prefix. A payload shorter than its layout makes these reads throw
        // BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(frame.getMsgContent());
        short msgType = frame.getMsgType();
        switch (msgType) {
        case 0x500://实时数据上报服务
            byte[] dst = new byte[14];
            buffer.get(dst, 0, dst.length);
            String deviceId = new String(dst).trim();
            
            // The bulk get already leaves the reader at 14; setting it explicitly anchors the type
            // read there.
            buffer.position(dst.length);
            
            short deviceType = buffer.getShort();
            byte leftRight = buffer.get();
            // rtdNum is a signed byte, so a count of 128 or more reads as negative and no record
            // is decoded. The loop also stops early when the buffer runs out.
            byte rtdNum = buffer.get();
            ArrayList<RealTimeData> realTimes = new ArrayList<RealTimeData>();
            for (int i = 0; i < rtdNum && buffer.hasRemaining(); i++) {
                RealTimeData realTimeBean = RealTimeData.byteBuffer2RealTimeData(buffer);
                realTimeBean.setDeviceId(deviceId);
                realTimeBean.setDeviceType(deviceType);
                realTimeBean.setLeftRight(leftRight);
                realTimes.add(realTimeBean);
            }
            // Listeners get only the first record: with three records in the frame, they receive
            // the first one.
            if (!realTimes.isEmpty()) {
                callbackRealtimeData(realTimes.get(0));
            }
            break;
        case 0x100:// 通知
            // 0x100 notices begin with a 2-byte sub-code. Unknown sub-codes produce no callback.
            short notice = buffer.getShort();
            switch (notice) {
            case 0x21:// 设备升级通知
                // Upgrade progress layout: id at 2-15, type at 16-17 (skipped), state at 18,
                // percent at 19.
                byte[] dst2 = new byte[14];
                buffer.get(dst2, 0, dst2.length);
                buffer.getShort();
                byte state = buffer.get();
                // percent is a signed byte widened to int, so a raw 0xC8 arrives as -56.
                int percent = buffer.get();
                
                CallbackData<Integer> callbackData = new CallbackData<Integer>();
                // State 0x02 reports status -3; every other state reports 0.
                callbackData.setStatus(state == 0x02 ? (short) -3 : (short) 0);
                callbackData.setCallbackType("device_upgrade");
                callbackData.setResult(percent);
                dataCallback(callbackData);
                break;
            case 0x50:// 报告上传状态
                // The upload state is the single byte after the sub-code, at offset 2.
                state = buffer.get();
                sleepReportUploadStateChanged(state);
                break;
            case 0x22:
                buffer.getInt();
                break;
            }
            break;
        case 0x401:// 设备在线状态通知
            // Online notice layout: id at 0-13, type at 14-15, state byte at 16.
            dst = new byte[14];
            buffer.get(dst, 0, dst.length);
            deviceId = new String(dst).trim();
            
            buffer.position(dst.length);
            deviceType = buffer.getShort();
            
            byte lineState = buffer.get();
            onlineStateChanged(deviceType, deviceId, lineState);
            break;
        case 0x406:// 睡眠状态上报
            dst = new byte[14];
            buffer.get(dst, 0, dst.length);
            deviceId = new String(dst).trim();
            
            // Sleep notice layout: id 0-13, type 14-15, byte 16 skipped, then asleep 17, wakeup
            // 18, out-of-bed 19, byte 20 skipped and sit-up 21. Unlike the reply, the sit-up read
            // here is unconditional.
            buffer.position(dst.length);
            deviceType = buffer.getShort();
            buffer.get();
            SleepState sleepState = new SleepState();
            sleepState.setAsleepFlag(buffer.get());
            sleepState.setWakeupFlag(buffer.get());
            sleepState.setOutOfBedFlag(buffer.get());
            buffer.get();
            sleepState.setSitupFlag(buffer.get());
            callbackRealtimeSleepState(sleepState);
            break;
        case 0x25F3:// 麦状态上报
            // Six state bytes from offset 0, in the same order as the 0x25F3 reply.
            MICState micState = new MICState();
            micState.setLeftMICState(buffer.get());
            micState.setRightMICState(buffer.get());
            micState.setLeftSensorState(buffer.get());
            micState.setRightSensorState(buffer.get());
            micState.setLeftThreshold(buffer.get());
            micState.setRightThreshold(buffer.get());
            callbackMICState(micState);
            break;
        case 0x2505://工作状态上报
            // 12 bytes: mode, push-rod, lock and light bytes at 0-3, then back, leg, head and
            // waist angles as big-endian shorts at 4-11.
            WorkStatus workStatus = new WorkStatus();
            workStatus.setMode(buffer.get());
            workStatus.setPushRodState(buffer.get());
            workStatus.setLockState(buffer.get());
            workStatus.setBedBottomLightState(buffer.get());
            workStatus.setBackAngle(buffer.getShort());
            workStatus.setLegAngle(buffer.getShort());
            workStatus.setHeadAngle(buffer.getShort());
            workStatus.setWaistAngle(buffer.getShort());
            callbackWorkStatus(workStatus);
            break;
        }
    }

    /**
     * Listener lists are copy-on-write, and registering goes through this object's lock, so
     * registering or unregistering while a callback walks a list is safe.
     */
    private void onlineStateChanged(short deviceType, String deviceId, byte lineState) {
        // Each dispatcher calls its listeners in registration order, on the thread that called
        // parsePost. An exception from one listener skips the remaining ones for that event.
        for (OnlineStateListener listener : mOnlineStateListeners) {
            listener.onlineStateChanged(deviceType, deviceId, lineState);
        }
    }

    private void sleepReportUploadStateChanged(byte state) {
        for (SleepReportUploadStateListener listener : mSleepReportStateListeners) {
            listener.onStateChanged(state);
        }
    }
    
    private void callbackRealtimeData(RealTimeData realTimeData) {
        for (RealtimeDataListener listener : mRealtimeDataListeners) {
            listener.onReceive(realTimeData);
        }
    }
    
    private void callbackRealtimeSleepState(SleepState sleepState) {
        for (RealtimeSleepStateListener listener : mRealtimeSleepStateListeners) {
            listener.onReceive(sleepState);
        }
    }
    
    private void callbackWorkStatus(WorkStatus workStatus) {
        for (WorkStatusListener listener : mWorkStatusListeners) {
            listener.onStatusChanged(workStatus);
        }
    }
    
    private void callbackMICState(MICState micState) {
        for (MICStateListener listener : mMICStateListeners) {
            listener.onReceive(micState);
        }
    }

    /**
     * 参数异常回调
     * @param callbackType
     */
    private void parameterErr(String callbackType) {
        // Delivered with status -5 and no result, directly on the calling thread rather than
        // through the executor.
        CallbackData<?> callbackData = new CallbackData();
        callbackData.setCallbackType(callbackType);
        callbackData.setStatus((short) -5);
        dataCallback(callbackData);
    }

    /**
     * state is the raw byte at offset 16 of a 0x401 notice.
     */
    public static interface OnlineStateListener {

        /**
         * 在线状态改变回调
         */
        public void onlineStateChanged(short deviceType, String deviceId, byte state);

    }
    
    /**
     * state is the byte that follows the 0x50 sub-code.
     */
    public static interface SleepReportUploadStateListener {
        /**
         * 报告上传状态改变回调
         */
        public void onStateChanged(byte state);
    }
    
    /**
     * Called with only the first record of each 0x500 frame.
     */
    public static interface RealtimeDataListener {
        public void onReceive(RealTimeData realTimeData);
    }
    
    /**
     * Fed from 0x406 notices; replies to querySleepState go to dataCallback instead.
     */
    public static interface RealtimeSleepStateListener {
        public void onReceive(SleepState sleepState);
    }
    
    /**
     * Fed from 0x25F3 notices; micStateGet replies go to dataCallback instead.
     */
    public static interface MICStateListener {
        public void onReceive(MICState micState);
    }
    
    /**
     * Receives every 0x2505 work-status frame that parsePost decodes.
     */
    public static interface WorkStatusListener {
        public void onStatusChanged(WorkStatus workStatus);
    }

}
