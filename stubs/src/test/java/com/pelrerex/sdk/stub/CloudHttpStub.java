package com.pelrerex.sdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud HTTP API server that wifidevice.WiFiDeviceSdkHelper talks to (through
 * wifidevice.util.NetUtils): a JDK HttpServer on 127.0.0.1 at an ephemeral port. Each request is a
 * POST of {"data":{...}}; each answer is {"status":0,"data":...} or {"status":1,"msg":...}.
 * It checks login tokens, hands out session ids and names the TCP server, keeps bound devices and
 * common configs (given back as JSON text; the lamp's aroma timers 823, alarms 819 with their
 * delete operation 256, sleep scenes 817, and the clock's alarms 5395 are lists edited item by
 * item), and answers firmware, score and report queries from what the test put in.
 */
public class CloudHttpStub {
	private final HttpServer server;
	private final String tcpIp;
	private final int tcpPort;
	private final Map<String, Integer> users = new HashMap<String, Integer>();
	/** sid -> user id of the sessions handed out */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();
	/** deviceId/messageType -> config; the lists the lamp edits item by item are kept whole */
	private final Map<String, JsonElement> configs = new HashMap<String, JsonElement>();
	private final Map<String, JsonElement> deviceTypes = new HashMap<String, JsonElement>();
	private final List<JsonObject> firmwares = new ArrayList<JsonObject>();
	private final List<JsonObject> records = new ArrayList<JsonObject>();

	public CloudHttpStub(String tcpIp, int tcpPort) throws IOException {
		this.tcpIp = tcpIp;
		this.tcpPort = tcpPort;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/", this::handle);
		server.start();
	}

	/** Address to give WiFiDeviceSdkHelper.initServerHost. */
	public String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addUser(String token, int userId) {
		users.put(token, userId);
	}

	public synchronized void addFirmware(int deviceType, int versionCode, String url) {
		JsonObject o = new JsonObject();
		o.addProperty("deviceType", deviceType);
		o.addProperty("versionCode", versionCode);
		o.addProperty("url", url);
		firmwares.add(o);
	}

	/** Adds a sleep record {summary, detail, analysis} of a device, as JSON. */
	public synchronized void addRecord(String deviceId, String recordJson) {
		JsonObject o = JsonParser.parseString(recordJson).getAsJsonObject();
		o.addProperty("deviceId", deviceId);
		records.add(o);
	}

	private void handle(HttpExchange ex) throws IOException {
		JsonObject args;
		try (InputStream in = ex.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			args = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
		}
		JsonObject rsp;
		synchronized (this) {
			rsp = answer(ex, ex.getRequestURI().getPath(), args);
		}
		if (rsp == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = rsp.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JsonObject answer(HttpExchange ex, String path, JsonObject args) {
		String deviceId = str(args, "deviceId");
		switch (path) {
		case "/app/tokenCheck": {
			Integer userId = users.get(str(args, "token"));
			if (userId == null) {
				return refuse("token invalid");
			}
			String sid = "S" + userId + "-" + (sessions.size() + 1);
			sessions.put(sid, userId);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
			JsonObject tcp = new JsonObject();
			tcp.addProperty("ip", tcpIp);
			tcp.addProperty("port", tcpPort);
			JsonObject user = new JsonObject();
			user.addProperty("userId", userId);
			JsonObject data = new JsonObject();
			data.addProperty("sid", sid);
			data.add("tcpServer", tcp);
			data.add("user", user);
			return ok(data);
		}
		case "/app/bind": {
			if (deviceId == null) {
				return refuse("deviceId missing");
			}
			JsonObject d = new JsonObject();
			d.addProperty("deviceId", deviceId);
			d.add("deviceType", args.get("deviceType"));
			devices.put(deviceId, d);
			return ok(null);
		}
		case "/app/unbind":
			return devices.remove(deviceId) != null ? ok(null) : refuse("device not bound");
		case "/app/bindInfo": {
			JsonArray list = new JsonArray();
			for (JsonObject d : devices.values()) {
				list.add(d);
			}
			return ok(list);
		}
		case "/app/commonConfig": {
			if (deviceId == null || !args.has("messageType")) {
				return refuse("deviceId or messageType missing");
			}
			int type = args.get("messageType").getAsInt();
			JsonElement json = args.get("configJson");
			if (type == 256) {
				// a device operation on a stored list: delete alarm (message 0x53, operate 0xE5)
				JsonObject op = json.getAsJsonObject();
				if (op.get("messageCode").getAsInt() == 0x53 && op.get("operateCode").getAsByte() == (byte) 0xE5) {
					remove(list(deviceId, 819, "alarms"), "alarms", "alarmId", op.get("alarmId").getAsLong());
					return ok(null);
				}
				return refuse("operation not supported");
			}
			if (type == 823) {
				// aroma timers: 1 delete all, 2 delete one, 3 add or update one
				JsonObject op = json.getAsJsonObject();
				JsonObject list = list(deviceId, 823, "aromatherapyList");
				switch (op.get("operateFlag").getAsInt()) {
				case 1:
					list.add("aromatherapyList", new JsonArray());
					list.addProperty("num", 0);
					break;
				case 2:
					remove(list, "aromatherapyList", "aromatherapyId", op.get("aromatherapyId").getAsLong());
					break;
				case 3:
					upsert(list, "aromatherapyList", "aromatherapyId", op.getAsJsonObject("aromatherapy"));
					break;
				default:
					return refuse("operateFlag not supported");
				}
			} else if (type == 819) {
				upsert(list(deviceId, 819, "alarms"), "alarms", "alarmId", json.getAsJsonObject());
			} else if (type == 5395) {
				upsert(list(deviceId, 5395, "list"), "list", "alarmId", json.getAsJsonObject());
			} else if (type == 817) {
				upsert(list(deviceId, 817, "scenes"), "scenes", "sceneId", json.getAsJsonObject());
			} else {
				configs.put(deviceId + "/" + type, json);
			}
			deviceTypes.put(deviceId, args.get("deviceType"));
			return ok(null);
		}
		case "/app/commonConfig/get": {
			if (!args.has("messageType")) {
				return refuse("messageType missing");
			}
			int type = args.get("messageType").getAsInt();
			JsonElement json = configs.get(deviceId + "/" + type);
			if (json == null) {
				return ok(null);
			}
			// the config is kept and given back as JSON text
			JsonObject c = new JsonObject();
			c.addProperty("deviceId", deviceId);
			c.add("deviceType", deviceTypes.get(deviceId));
			c.addProperty("messageType", type);
			c.add("leftRight", args.get("leftRight"));
			c.addProperty("configJson", json.toString());
			return ok(c);
		}
		case "/app/deviceVersions": {
			// newest version of each device type
			Map<Integer, JsonObject> newest = new LinkedHashMap<Integer, JsonObject>();
			for (JsonObject f : firmwares) {
				JsonObject n = newest.get(f.get("deviceType").getAsInt());
				if (n == null || n.get("versionCode").getAsInt() < f.get("versionCode").getAsInt()) {
					newest.put(f.get("deviceType").getAsInt(), f);
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject f : newest.values()) {
				list.add(f);
			}
			return ok(list);
		}
		case "/app/analysis/score": {
			JsonArray list = new JsonArray();
			for (JsonObject r : recordsOf(deviceId)) {
				JsonObject s = new JsonObject();
				s.add("startTime", r.getAsJsonObject("summary").get("startTime"));
				s.add("sleepScore", r.getAsJsonObject("analysis").get("sleepScore"));
				list.add(s);
			}
			return ok(list);
		}
		case "/app/analysis/data": {
			JsonArray list = new JsonArray();
			for (JsonObject r : recordsOf(deviceId)) {
				list.add(r);
			}
			JsonObject data = new JsonObject();
			data.add("history", list);
			return ok(data);
		}
		default:
			return null;
		}
	}

	private JsonObject list(String deviceId, int type, String name) {
		JsonElement e = configs.get(deviceId + "/" + type);
		if (e == null) {
			JsonObject o = new JsonObject();
			o.addProperty("num", 0);
			o.add(name, new JsonArray());
			configs.put(deviceId + "/" + type, o);
			return o;
		}
		return e.getAsJsonObject();
	}

	/** Puts the item in the list, in place of the one with the same id. */
	private static void upsert(JsonObject holder, String name, String idName, JsonObject item) {
		JsonArray items = holder.getAsJsonArray(name);
		remove(holder, name, idName, item.get(idName).getAsLong());
		items.add(item);
		holder.addProperty("num", items.size());
	}

	private static void remove(JsonObject holder, String name, String idName, long id) {
		JsonArray items = holder.getAsJsonArray(name);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).getAsJsonObject().get(idName).getAsLong() == id) {
				items.remove(i);
			}
		}
		holder.addProperty("num", items.size());
	}

	private List<JsonObject> recordsOf(String deviceId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : records) {
			if (deviceId == null || deviceId.equals(str(r, "deviceId"))) {
				list.add(r);
			}
		}
		return list;
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.add("data", data);
		return o;
	}

	private static JsonObject refuse(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("msg", msg);
		return o;
	}
}
