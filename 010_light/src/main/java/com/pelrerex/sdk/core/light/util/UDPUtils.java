/*
 * Discovers a device by multicast. sendMulticast joins the group, sends one datagram and returns
 * the still-open socket, or null if anything fails. listenMulticast then reads replies on that
 * socket until a JSON reply with ret 0 arrives or the time runs out, and copies the device fields
 * into a UDPRespone.
 */
package com.pelrerex.sdk.core.light.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.pelrerex.sdk.util.SdkLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.json.JSONObject;

public class UDPUtils {

	public static UDPRespone listenMulticast(Context context, MulticastSocket ms, int timeOut) {
		UDPRespone respone = null;
		String resultMsg = "";
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The lock lets the Wi-Fi interface pass multicast packets up; it is released after the
		// try block, including when an exception was caught.
		WifiManager.MulticastLock multicastLock = wifi.createMulticastLock("multicastlock");
		multicastLock.acquire();
		DatagramPacket dp = null;
		byte[] buf = new byte[1024];

		try {
			long startTime = System.currentTimeMillis();
			long tempTime = startTime;
			// Each receive blocks at most timeOut ms; a timeout throws, which ends the wait
			// through the catch and leaves the result null.
			ms.setSoTimeout(timeOut);
			while (tempTime - startTime < timeOut) {

				dp = new DatagramPacket(buf, buf.length);
				ms.receive(dp);
				resultMsg = new String(dp.getData(), 0, dp.getLength()).trim();
				SdkLog.log(UDPUtils.class.getSimpleName(), "UDPUtil 开始接收组播:" + resultMsg);
				if (resultMsg != null) {
					// A reply that is not JSON throws and ends the wait the same way. optInt gives
					// 0 when "ret" is absent, so such a reply counts as found, while any nonzero
					// ret is skipped.
					JSONObject json = new JSONObject(resultMsg);
					int ret = json.optInt("ret");
					String msg = json.optString("msg");
					JSONObject info = json.optJSONObject("info");
					if (ret == 0) {// 找到设备
						respone = new UDPRespone();
						respone.setRet(ret);
						respone.setMsg(msg);
						UDPRespone.Info ifo = new UDPRespone.Info();
						ifo.setDevname(info.optString("devname"));
						ifo.setDevid(info.optString("devid"));
						ifo.setIp(info.optString("ip"));
						ifo.setMac(info.optString("mac"));
						ifo.setVer(info.optString("ver"));
						respone.setInfo(ifo);
						break;
					}

				}
				SystemClock.sleep(20);

				tempTime = System.currentTimeMillis();
			}
			ms.close();
			ms.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		multicastLock.release();
		return respone;
	}
	
	public static MulticastSocket sendMulticast(String host, int port, String msg) {
		try {
			InetAddress adds = InetAddress.getByName(host);
			MulticastSocket ms = new MulticastSocket();
			// Passing false means loopback is not disabled, so this host may also receive its own
			// datagram.
			ms.joinGroup(adds);
			ms.setLoopbackMode(false);

			byte[] msgData = msg.getBytes();
			DatagramPacket dp = new DatagramPacket(msgData, msgData.length, adds, port);
			ms.send(dp);
            // The socket stays open so the reply can be read on it; listenMulticast closes it.
            return ms;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
