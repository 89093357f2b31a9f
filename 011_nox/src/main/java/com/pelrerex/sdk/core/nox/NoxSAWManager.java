/*
 * Adds a Wi-Fi TCP transport beside the inherited BLE one, with mConnectType choosing which
 * transport sends packets and reports connection state. A TCP connect first tries an IP cached in
 * SharedPreferences. If that fails, it runs a UDP multicast scan for the device name: one executor
 * task listens for a reply while another sends up to three scan datagrams over the shared
 * mMulticastSocket. A successful reply's IP is cached and connected through SocketHelper, then
 * login decides the final state. sendPurePack routes each packet to BLE or writes it to the socket
 * in 20-byte chunks; the remaining methods wrap Wi-Fi, firmware-update, heartbeat and
 * network-setting commands.
 */
package com.pelrerex.sdk.core.nox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.core.nox.domain.SAWDeviceInfo;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.light.interfs.ILightManager;
import com.pelrerex.sdk.core.light.util.Constants;
import com.pelrerex.sdk.core.light.util.UDPRespone;
import com.pelrerex.sdk.core.light.util.UDPUtils;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.socket.SocketHelper;
import com.pelrerex.sdk.util.SdkLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class NoxSAWManager extends NoxSABManager {
	
	private static NoxSAWManager sManager;	
	/**
	 * Milliseconds slept after each 20-byte socket chunk in sendPurePack.
	 */
	protected int mSendDuration = 30;	
	private SocketHelper mSocketHelper;	
	private Context mContext;
	/**
	 * Recreated on every scan and shared by the listener and sender tasks started in
	 * connectDevice.
	 */
	MulticastSocket mMulticastSocket;
	/**
	 * Reset at the start of connectDevice; the cache path and the scan listener both return
	 * DISCONNECT when it is set.
	 */
	boolean connectStop;
	public static final int STATUS_OK = 0;
	
	public String deviceName;
	
	protected NoxSAWManager(Context context) {
		super(context);
		mContext=context;		
		// Registers this manager with the shared SocketHelper; release unregisters it.
		mSocketHelper=SocketHelper.getInstance();
		mSocketHelper.registCallback(this);
	}
	
	public static synchronized NoxSAWManager getInstance(Context context){
		if(sManager==null){
			sManager=new NoxSAWManager(context);
			// New instances start in TCP mode, so isConnected and sendPurePack use the socket
			// until mConnectType changes.
			sManager.mConnectType=DeviceManager.ConnectType.TCP;
		}
		return sManager;
	}
	
	
	public void setDeviceName(String tempName){
		this.deviceName=tempName;
	}
	
	public String getDeviceName(){
		return this.deviceName;
	}
	
	@Override
	public void release() {
		super.release();
		// The socket is closed and the callback removed before sManager is cleared, because
		// connectDevice hands sManager to SocketHelper.
		mSocketHelper.disConnect(false);
		mSocketHelper.unregistCallback(this);
		 sManager=null;
	}	
	
	@Override
	public void connectDevice(final String address, final DeviceType deviceType, final int timeout) {
		connectStop=false;
		// A TCP connect that is already connected or in progress returns with no callback, so
		// repeated calls do not start a second scan.
		if(mConnectType==DeviceManager.ConnectType.TCP&&(getConnectionState() == CONNECTION_STATE.CONNECTED ||
				getConnectionState() == CONNECTION_STATE.CONNECTING)){
			return;
		}
		mConnectType=DeviceManager.ConnectType.TCP;		
		callbackState(CONNECTION_STATE.CONNECTING);
		mSocketHelper.setMaster(sManager);
		sTheadExecutor.execute(new Runnable() {			
			public void run() {					
				//开启线程建立连接
				final SharedPreferences  mSp=mContext.getSharedPreferences("pelrerex_sp",
						Context.MODE_PRIVATE);
				// The cache key is the address plus a fixed suffix; an empty value skips straight
				// to the scan.
				String ip = mSp.getString(address+"nox2_temp_ip", "");
				SdkLog.log(TAG,"缓存ip地址:"+ip);
				if(!TextUtils.isEmpty(ip)){					
					mSocketHelper.connect(sManager, ip, Constants.NOX2_WIFI_TCP_PORT, false);
					if (mSocketHelper.isSocketConnected()){
						if(login()){
							callbackState(CONNECTION_STATE.CONNECTED); 
						}else{
							disconnect(true);
						}
						// Once the cached IP yields a socket, this path ends here whether or not
						// login succeeds; a failed socket falls through to the scan.
						return;
					}
				}				
				
				if (mConnectType != DeviceManager.ConnectType.TCP||connectStop) {
					callbackState(CONNECTION_STATE.DISCONNECT);
					return;
				}

				try {
					JSONObject obj = new JSONObject();
					obj.put("func", "scan");
					JSONObject param = new JSONObject();
					// Hyphens are removed from the name, so "AB-12" is scanned as "AB12".
					param.put("devname",getDeviceName().replace("-", ""));
					obj.put("param", param);
					
					final String msg = obj.toString();
					final InetAddress adds = InetAddress.getByName(Constants.NOX2_WIFI_UDP_IP);
					// Any socket left from an earlier scan is closed first, so both new tasks
					// share only the fresh socket.
					if(mMulticastSocket!=null){
						mMulticastSocket.close();
						mMulticastSocket.disconnect();
						mMulticastSocket=null;
					}
					mMulticastSocket = new MulticastSocket();
					if (adds.isMulticastAddress()) {
						mMulticastSocket.joinGroup(adds);
					}
					mMulticastSocket.setLoopbackMode(false);
					sTheadExecutor.execute(new Runnable() {
						
						@Override
						public void run() {		
							long starttime = System.currentTimeMillis();
							UDPRespone respone=null;
							// Each listen waits up to 10 s. With a timeout of 30000 ms, roughly
							// three listens happen before the elapsed-time check ends the loop,
							// and the loop also stops early on a reply, a mode change or
							// connectStop.
							do{
								respone = UDPUtils.listenMulticast(mContext,
										mMulticastSocket, 10 * 1000);
							}while(respone==null&&mConnectType==DeviceManager.ConnectType.TCP&&!connectStop
									&&System.currentTimeMillis()-starttime<timeout);
							if (mConnectType != DeviceManager.ConnectType.TCP||connectStop) {
								callbackState(CONNECTION_STATE.DISCONNECT);
								return;
							}
							if (respone != null) {										
								// A reply with a nonzero ret ends the attempt with DISCONNECT.
								if(respone.getRet()==0){
									//建立连接
									String ip = respone.getInfo().getIp();
									// Caching the IP lets the next connectDevice skip the scan;
									// commit writes synchronously.
									mSp.edit().putString(address+"nox2_temp_ip", ip).commit();
									SystemClock.sleep(200);									
									mSocketHelper.connect(sManager,ip, Constants.NOX2_WIFI_TCP_PORT, false);										
								}else{
									callbackState(CONNECTION_STATE.DISCONNECT);
									return;
								}				
							}else{
								callbackState(CONNECTION_STATE.DISCONNECT);
								return;
							}		
							SystemClock.sleep(200);	
							// A socket that is not up after the connect and pause is torn down
							// with disconnect(true), which also notifies listeners.
							if (mSocketHelper.isSocketConnected()) {
								if(login()){
									callbackState(CONNECTION_STATE.CONNECTED);
								}else{
									disconnect(true);

								}
							} else {								
								disconnect(true);

							}							
						}
					});
					
					sTheadExecutor.execute(new Runnable() {
						@Override
						public void run() {
							try {								
								// Three iterations 2 s apart; each one sends only while the socket
								// is still unconnected, the multicast socket is open and the mode
								// is TCP.
								for(int i=0;i<3;i++){	
									if(!mSocketHelper.isSocketConnected()&&!mMulticastSocket.isClosed()&&mConnectType==DeviceManager.ConnectType.TCP){
										DatagramPacket dp = new DatagramPacket(
												msg.getBytes(),
												msg.length(), adds,
												Constants.NOX2_WIFI_UDP_PORT);
										// TTL 5 limits how many router hops the multicast datagram
										// may cross.
										mMulticastSocket.setTimeToLive(5);
										mMulticastSocket.send(dp);
										SystemClock.sleep(2000);
									}
								}
							} catch (IOException e) {								
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// Any failure while building the scan, such as resolving the address or
					// opening the socket, ends the attempt with DISCONNECT.
					callbackState(CONNECTION_STATE.DISCONNECT);
					e.printStackTrace();
				}				
				
			}
		});
	}
	
	/**
	 * Calls the inherited start, then returns true on both branches.
	 */
	public boolean login() {
		start();
		if (mConnectType == DeviceManager.ConnectType.BLE) {
			return true;
		}

		boolean result = true;
		return result;
	}
	
	public void connectDevice(final DeviceManager.ConnectType type, final String address, final DeviceType deviceType, final int timeout){
		// BLE goes to the inherited connect; any other type uses the TCP override above.
		if(type==DeviceManager.ConnectType.BLE){
			super.connectDevice(address, deviceType, timeout);
		}else{
			connectDevice(address, deviceType, timeout);
		}
	}
	
	public void disconnect() {
		disconnect(true);
	}
	
	@Override
	public void disconnect(boolean needCallback) {
		// Both transports are torn down whatever the current connect type is.
		super.disconnect(needCallback);
		mSocketHelper.disConnect(needCallback);
	}
	
	@Override
	public void getDeviceInfo(final int timeout) {

		if (!checkBluetoothState((short) 1003)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData callbackData = requestDevice(
						(byte) 17, timeout);
				// On success the packet's device fields are copied into a SAWDeviceInfo; on
				// failure the raw result is passed on.
				if (callbackData.isSuccess()) {
					SAWDeviceInfo deviceInfo = new SAWDeviceInfo();

					Nox2Packet.DeviceInfoRsp rsp = (Nox2Packet.DeviceInfoRsp) callbackData
							.getResult();
					deviceInfo.setDeviceId(rsp.xDeviceInfo.deviceId);
					deviceInfo.setFirmwareVersion(rsp.xDeviceInfo.versionName);
					deviceInfo.setBtAddress(rsp.xDeviceInfo.btAddress);
					deviceInfo.setDeviceName(rsp.xDeviceInfo.deviceName);
					callbackData.setResult(deviceInfo);
				}
				callbackData.setCallbackType((short) 1003);
				dataCallback(callbackData);
			}
		});
	}
	
	@Override
	public boolean isConnected() {
		// Only the link matching mConnectType counts, so a live BLE link while in TCP mode reports
		// false.
		if ((mConnectType == DeviceManager.ConnectType.BLE && super.isConnected())||(mConnectType == DeviceManager.ConnectType.TCP && mSocketHelper.isSocketConnected())) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected synchronized void  sendPurePack(DataPacket packet){
		SdkLog.log(TAG, "noxSaw发包操作:"+	 packet);
		// A null packet or buffer is dropped without any callback.
		if(packet==null||packet.buffer==null){
			return;
		}
		SdkLog.log(TAG, " sendPurePack connType:"+mConnectType+",pack:" + packet);
		if(mConnectType==DeviceManager.ConnectType.BLE){
			super.sendPurePack(packet);
		}else{
			byte[] buf = packet.buffer.array();
			int offset = 0;
			int totalLength = packet.buffer.limit();

			byte[] bytes = new byte[totalLength];
			System.arraycopy(buf, offset, bytes, 0, totalLength);

			offset = 0;
			int remaining = totalLength - offset;
			int countWrite = 0;

			// socket sends are split into chunks of at most 20 bytes
			do {
				// A 45-byte packet goes out as 20, 20 and 5 bytes, with a 30 ms pause after each
				// at the default mSendDuration. With a limit of 0, the do-while still sends one
				// empty chunk.
				countWrite = remaining < 20 ? remaining : 20;
				byte[] send_buf = new byte[countWrite];

				System.arraycopy(buf, offset, send_buf, 0, countWrite);
				ByteBuffer buffer = ByteBuffer.wrap(send_buf);
				mSocketHelper.sendByteBuffer2Server(buffer);
				SystemClock.sleep(mSendDuration);
				offset += countWrite;
				remaining -= countWrite;
			} while (remaining > 0);			
		}		
	}
	
	public void wifiConfigSet(final String ssid, final String psw) {

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData callbackData = null;
				// Up to five attempts 200 ms apart, stopping at the first success; after five
				// failures the last failed result is reported under 5031.
				for (int i = 0; i < 5; i++) {
					SdkLog.log(TAG, "wifiConfigSet ==当前szSSID1=="+"："+ssid+"===szPsk2===:***");
					Nox2Packet.WifiInfo wifiInfo =new Nox2Packet.WifiInfo(ssid, psw);
					callbackData = requestDevice(
							(byte) 37, wifiInfo);
					if (callbackData.isSuccess())
						break;
					SystemClock.sleep(200);
				}
				callbackData
						.setCallbackType((short) 5031);
				dataCallback(callbackData);
			}
		});
	}
	
	public boolean wifiStatusGet() {
			
		// Runs on the caller's thread; returns true only when a response arrives with status 2.
		CallbackData callbackData = requestDevice((byte) 67);
		Nox2Packet.WifiStatusGetRsp rsp = (Nox2Packet.WifiStatusGetRsp)callbackData.getResult();
		if(rsp!=null&&rsp.status == 2){
			return true;
		}else{
			return false;
		}
	}
	
	public void updateFireware(float curVersion, float newVersion, byte type, String url) {
	
		// Versions are scaled by 100 and rounded, so 1.25 becomes 125.
		short curVer = (short)Math.round(curVersion*100);
		short newVer = (short)Math.round(newVersion*100);
		Nox2Packet.Nox2WUpdateFirewareReq req = new Nox2Packet.Nox2WUpdateFirewareReq(curVer, newVer, type, url);
		// Sent asynchronously; this method produces no callback of its own.
		requestAsycDevice((byte) 81, req);
		
	}
	
	public CallbackData updateStatusGet() {
	
		// Blocks the caller for up to a fixed 3000 ms.
		return requestDevice((byte) 79, 3000);
		
	}
	
	public void getUpdateStatusGet(final int  timeout) {	
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData callbackData=requestDevice((byte) 79, timeout);//获取升级进度
				
				Nox2Packet.UpdateStatusRsp rsp=(Nox2Packet.UpdateStatusRsp)callbackData.getResult();
				// Delivered under 5033 whether or not the request succeeded.
				callbackData.setCallbackType((short) 5033);
				callbackData.setResult(rsp);
				dataCallback(callbackData);
			}
		});
	
		
	}
	
	/**
	 * Runs on the caller's thread; returns null when the request fails or carries no response.
	 */
	public String wifiIpGet(){
		String ip = null;
		CallbackData callbackData = requestDevice((byte) 78);
		if(callbackData.isSuccess()){
			Nox2Packet.WifiIpGetRsp rsp = (Nox2Packet.WifiIpGetRsp)callbackData.getResult();
			if(rsp!=null){
				ip=rsp.ipPort;
			}
		}
		return ip;
	}
	
	@Override
	public byte[] getHeartbeatData() {
		// The heartbeat uses the next packet sequence number and returns a copy of the filled
		// buffer up to its limit.
		byte btSeq = (byte) DataPacket.BasePacketHead.getSenquence();
		
		Nox2Packet packet = new Nox2Packet();
		packet.msg = new Nox2Packet.Nox2PacketBody((byte)0, new DataPacket.BasePacket());
		packet.fill((byte) 1, btSeq);
		
		int offset = 0;
		int totalLength = packet.buffer.limit();
		byte[] send_buf = new byte[totalLength];
		
		System.arraycopy(packet.buffer.array(), offset, send_buf, 0, totalLength);
		return send_buf;		
	}
	
	@Override
	public void netSet(final INoxManager.NetType netType, 
			final String hostName, final int port, final String httpUrl) {

				// Unlike most commands, this runs on the caller's thread. The INoxManager net type
				// is mapped to the ILightManager type through its numeric value.
				Nox2Packet.NetSetReq req = new Nox2Packet.NetSetReq(ILightManager.NetType.value2Type(netType.getValue()), hostName, (short)port, httpUrl);
				CallbackData callbackData = requestDevice((byte) 46, req);
				callbackData.setCallbackType(
						(short) 5030);
				dataCallback(callbackData);
	
	}
	
}
