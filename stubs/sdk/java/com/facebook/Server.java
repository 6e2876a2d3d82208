/*
 * A fake Graph API and dialog backend that tests fill through the public static fields; reset
 * restores the defaults (empty lists, answer GRANT, 25 per page) and runs when the class loads, so
 * tests call it between cases.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.applinks.AppLinkData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the social network's servers: the user's account, friends, pictures, scores and
 * deferred app link, which a test sets as the user's account holds them; the user's answer to
 * the next login or dialog; the Graph API answering from that data; the posts, app requests and
 * app events received; and an HTTP server on loopback that serves the pictures.
 */
public final class Server
{
	public enum Answer
	{
		GRANT,
		DECLINE,
		CANCEL
	}
	
	public static JSONObject user;
	public static List<JSONObject> friends;
	public static Map<String, byte[]> pictures;
	public static Map<String, Integer> scores;
	public static AppLinkData appLink;
	public static Answer answer;
	public static int pageSize;
	public static List<Bundle> posts;
	public static List<Bundle> requests;
	public static List<Bundle> appEvents;
	
	private static Set<String> s_granted;
	private static Set<String> s_declined;
	private static HttpServer s_pictureServer = null;
	
	static
	{
		reset();
	}
	
	public static synchronized void reset()
	{
		user = null;
		friends = new ArrayList<JSONObject>();
		pictures = new ConcurrentHashMap<String, byte[]>();
		scores = new HashMap<String, Integer>();
		appLink = null;
		answer = Answer.GRANT;
		pageSize = 25;
		posts = new ArrayList<Bundle>();
		requests = new ArrayList<Bundle>();
		appEvents = new ArrayList<Bundle>();
		s_granted = new HashSet<String>();
		s_declined = new HashSet<String>();
	}
	
	/**
	 * The user's answer to the login dialog: the requested permissions granted or declined.
	 */
	static synchronized void logIn(List<String> requested, Bundle result)
	{
		if (answer == Answer.DECLINE)
		{
			s_granted.removeAll(requested);
			s_declined.addAll(requested);
		}
		else
		{
			s_granted.addAll(requested);
			s_declined.removeAll(requested);
		}
		s_granted.add("public_profile");
		result.putStringArrayList("granted", new ArrayList<String>(s_granted));
		result.putStringArrayList("declined", new ArrayList<String>(s_declined));
		result.putString("user_id", user.optString("id"));
		result.putString("token", UUID.randomUUID().toString());
	}
	
	static synchronized String add(List<Bundle> list, Bundle item)
	{
		list.add(item);
		return user.optString("id") + "_" + list.size();
	}
	
	static synchronized JSONObject answer(AccessToken token, HttpMethod method, String path, Bundle parameters, JSONObject body) throws Exception
	{
		if (token == null || user == null)
		{
			throw new FacebookException("An active access token must be used");
		}
		String me = user.getString("id");
		String[] parts = path.replaceFirst("^/", "").split("/");
		String id = "me".equals(parts[0]) ? me : parts[0];
		String edge = (parts.length == 2) ? parts[1] : "";
		if (parts.length == 1 && id.equals(me) && method == HttpMethod.GET)
		{
			return fields(user, parameters.getString("fields", "id,name"));
		}
		if (id.equals(me) && edge.equals("friends") && method == HttpMethod.GET)
		{
			require(token, "user_friends");
			// Paging uses a numeric offset: with pageSize 25 and 60 friends, offsets 0, 25 and 50
			// each give a page, and the page at 50 holds friends 50 to 59 and has no paging.next.
			int offset = Integer.parseInt(parameters.getString("offset", "0"));
			JSONArray data = new JSONArray();
			for (int i = offset; i < Math.min(friends.size(), offset + pageSize); i++)
			{
				data.put(fields(friends.get(i), parameters.getString("fields", "id,name")));
			}
			JSONObject page = new JSONObject().put("data", data);
			if (offset + pageSize < friends.size())
			{
				page.put("paging", new JSONObject().put("next", String.valueOf(offset + pageSize)));
			}
			return page;
		}
		// Unlike the Graph API, whose picture edge redirects to the image by default, this always
		// answers with data.url, pointing at a loopback server that starts on first use and serves
		// pictures by id, 404 when absent.
		if (edge.equals("picture") && method == HttpMethod.GET)
		{
			return new JSONObject().put("data", new JSONObject().put("url", pictureUrl(id)));
		}
		if (id.equals(me) && edge.equals("feed") && method == HttpMethod.POST)
		{
			require(token, "publish_actions");
			return new JSONObject().put("id", add(posts, parameters));
		}
		if (id.equals(me) && edge.equals("scores"))
		{
			if (method == HttpMethod.GET)
			{
				return scoreList(Collections.singletonList(me));
			}
			require(token, "publish_actions");
			if (method == HttpMethod.POST)
			{
				scores.put(me, body.getInt("score"));
			}
			else
			{
				scores.remove(me);
			}
			return new JSONObject().put("success", true);
		}
		if (id.equals(FacebookSdk.getApplicationId()) && edge.equals("scores") && method == HttpMethod.GET)
		{
			List<String> ids = new ArrayList<String>();
			ids.add(me);
			for (JSONObject friend : friends)
			{
				ids.add(friend.getString("id"));
			}
			return scoreList(ids);
		}
		throw new FacebookException("Unknown path components: " + path);
	}
	
	private static void require(AccessToken token, String permission)
	{
		if (!token.getPermissions().contains(permission))
		{
			throw new FacebookException("(#200) Requires " + permission + " permission");
		}
	}
	
	private static JSONObject fields(JSONObject person, String fields) throws Exception
	{
		JSONObject result = new JSONObject();
		for (String field : fields.split(","))
		{
			if (person.has(field))
			{
				result.put(field, person.get(field));
			}
		}
		return result;
	}
	
	private static JSONObject scoreList(List<String> ids) throws Exception
	{
		List<JSONObject> people = new ArrayList<JSONObject>(friends);
		people.add(user);
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (JSONObject person : people)
		{
			String id = person.getString("id");
			if (ids.contains(id) && scores.containsKey(id))
			{
				entries.add(new JSONObject().put("user", fields(person, "id,name")).put("score", (int) scores.get(id)));
			}
		}
		Collections.sort(entries, new Comparator<JSONObject>()
		{
			@Override
			public int compare(JSONObject a, JSONObject b)
			{
				return b.optInt("score") - a.optInt("score");
			}
		});
		return new JSONObject().put("data", new JSONArray(entries));
	}
	
	private static String pictureUrl(String id) throws IOException
	{
		if (s_pictureServer == null)
		{
			s_pictureServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s_pictureServer.createContext("/", new HttpHandler()
			{
				@Override
				public void handle(HttpExchange exchange) throws IOException
				{
					byte[] picture = pictures.get(exchange.getRequestURI().getPath().substring(1));
					exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
					if (picture != null)
					{
						exchange.getResponseBody().write(picture);
					}
					exchange.close();
				}
			});
			s_pictureServer.start();
		}
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s_pictureServer.getAddress().getPort() + "/" + id;
	}
}
