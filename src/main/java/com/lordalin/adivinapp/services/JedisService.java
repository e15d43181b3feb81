/*
 * Talks to a remote key-value store over HTTP through Redis-style command names such as hget, zadd
 * and lrange, and turns the replies into game objects. Each command method writes a
 * slash-separated path and passes it to doRequest. doRequest signs the path with a SHA-1 hash,
 * sends it through libGDX networking, and hands the body to the callback only when a response
 * header carries the matching counter-hash. Higher-level methods batch several commands into one
 * "pipe" query of q[]= entries and chain callbacks, for example match ids, then match hashes, then
 * opponent profiles, to build Match, Profile and User objects. All results arrive asynchronously;
 * failures generally reach callbacks as null or as default values.
 */
package com.lordalin.adivinapp.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.lordalin.adivinapp.enums.Analytics;
import com.lordalin.adivinapp.model.Card;
import com.lordalin.adivinapp.model.Match;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.model.Round;
import com.lordalin.adivinapp.model.User;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JedisService {
	
	/**
	 * 60 * 60 * 24 * 7 = 604800 seconds. saveMatch and doCreateMatch send it as the expire time
	 * for a match hash, so each save restarts the seven-day lifetime.
	 */
	private static final int SEVEN_DAYS_EXPIRE_TIME = 60 * 60 * 24 * 7;
	/**
	 * Default host that getBaseUrl falls back to when no "host" preference has been stored on a
	 * non-HTML5 build.
	 */
	public static final String BASE = "http://game-host.example";
	public static final String BASE_LORDALIN = "http://studio-host.example";
	/**
	 * getHash strips this prefix before hashing, so a command given as a full URL and the same
	 * command given as a bare path produce the same signature.
	 */
	private static final String BASE_URL = BASE+"/api/";
	/**
	 * Shared secret appended before hashing, both for the request signature and for the expected
	 * response header. It must equal the server-side value, otherwise every reply fails the header
	 * check and callbacks receive null.
	 */
	private static final String PASSWORD_HASH = "YOUR_PASSWORD_HASH";
	/**
	 * Static ids from the latest getSuggestedPlayersList reply, overwritten on each call. The
	 * locals named vals in getRanks and getOrderedFriends shadow it and do not touch it.
	 */
	private static String[] vals = null;

	/**
	 * These overloads all end in the five-argument doRequest. Arguments they omit default to
	 * method "GET", parameters null, callback null and blocking false.
	 */
	public static void doRequest(String url, Map<String, String> parameters, Callback<String> callback) {
		doRequest(url, "GET", parameters, callback, false);
    }
    
	public static void doRequest(String url, Callback<String> callback) {
		doRequest(url, "GET", null, callback, false);
    }

	public static void doRequest(String url, Callback<String> callback, boolean blocking) {
		doRequest(url, "GET", null, callback, blocking);
    }

	public static void doRequest(String url, String method, Callback<String> callback, boolean blocking) {
		doRequest(url, method, null, callback, blocking);
    }
    
	/**
	 * Fire-and-forget variant: with a null callback the reply, or a failure, is only logged or
	 * dropped.
	 */
	public static void doRequest(String url) {
		doRequest(url, "GET", null, null, false);
    }

    public static void doRequest(String url, String method, Callback<String> callback) {
        doRequest(url, method, null, callback, false);
    }
    
    public static void doRequest(String url, String method, Map<String, String> parameters, Callback<String> callback) {
		doRequest(url, method, parameters, callback, false);
    }

    /**
     * The request path is "/api/<hash>/<url>", where hash is SHA-1 of the command path plus the
     * secret. The whole path goes through Tools.encode and is appended to getBaseUrl() and a
     * slash. The callback gets the body on a verified reply and null on failure, cancellation or
     * signature mismatch, so callers must treat null as "no answer".
     */
    public static void doRequest(String url, String method, Map<String, String> parameters, final Callback<String> callback,
    		boolean blocking) {

        Net.HttpRequest request = new Net.HttpRequest(method);
        // The hash is taken from the bare command path, before the "/api/" prefix and before
        // encoding, so the server must rebuild exactly that string to check it. Example: "ping" is
        // signed as SHA-1 of "ping" followed by the secret.
        final String hash = getHash(url);
        String urlEncoded = Tools.encode("/api/"+hash+"/"+url);
        
        // On HTML5 getBaseUrl returns an empty string, so the URL starts with "/" and is resolved
        // against the page's own origin.
        request.setUrl(getBaseUrl()+"/"+urlEncoded);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener(){
			
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				// The body is read before the header check because it is only forwarded once the
				// check passes.
				String result = httpResponse.getResultAsString();
                String val = httpResponse.getHeader("Lordalin");
                // The expected response signature is SHA-1 of the request hash with the secret
                // appended. The server must return that value in the header for the body to be
                // accepted.
                String hashNew = hash(hash+PASSWORD_HASH);
                if(!hashNew.equals(val)){
                	// A mismatch goes through failed(), so the callback sees null exactly as for a
                	// network error, and a log line records both hash values.
                	failed(new Exception("Hash from server was not the same as hash here. Server hash: "+val+", Local hash: "+hashNew));
                }else{
    				// The callback is optional; requests sent without one still run and are only
    				// logged on failure.
    				if(callback!=null){
    					callback.onCallback(result);
    				}
                }
			}
			
			@Override
			public void failed(Throwable t) {
				LogUtil.i("Failed http: "+t);
				if(callback!=null){
					callback.onCallback(null);
				}
			}
			
			@Override
			public void cancelled() {
				LogUtil.i("cancelled http");
				if(callback!=null){
					callback.onCallback(null);
				}
			}
		});
        
    }

    /**
     * Removes any BASE_URL occurrence from the path, appends the secret and hashes through the
     * platform's SHA-1 helper. The result is the path segment placed after "/api/".
     */
    private static String getHash(String url) {
		String parsed = url.replace(BASE_URL, "");
		String hash = ScreenManager.getPlatformUtils().encodeToSHA1(parsed+PASSWORD_HASH);
		return hash;
	}
    
    /**
     * Plain SHA-1 of the given text with no secret added; doRequest appends the secret itself
     * before calling this.
     */
    private static String hash(String value) {
		String hash = ScreenManager.getPlatformUtils().encodeToSHA1(value);
		return hash;
	}

	/* REDIS FUNCTIONS */

	public static void hget(String set, String key, final Callback<String> callback){
		// Each command method below builds "<command>/<arg>/<arg>..." in the order the store
		// expects and sends it as GET. Arguments are concatenated as given unless URLEncoder is
		// applied. An exception while building the path is logged and the callback is then never
		// invoked.
		try {
			final String url = "hget/" + set + "/" + key;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Command with no arguments; the reply text is passed unchanged to the callback.
	 */
	public static void time(final Callback<String> callback){
		try {
			final String url = "time";
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Path is "hdel/<set>/<key>"; the caller parses the reply text.
	 */
	public static void hdel(String set, String key, final Callback<String> callback){
		try {

			final String url = "hdel/" + set + "/" + key;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Deletes a whole key; the path is "del/<set>".
	 */
	public static void del(String set, final Callback<String> callback){
		try {

			final String url = "del/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void srem(String set, String key, final Callback<String> callback){
		try {

			final String url = "srem/" + set + "/" + key;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Path is "ttl/<set>"; the reply is the raw text sent back for that key.
	 */
	public static void ttl(String set, final Callback<String> callback){
		try {

			final String url = "ttl/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Path is "sadd/<set>/<key>"; the member is not URL-encoded.
	 */
	public static void sadd(final String set, final String key, final Callback<String> callback){
		try {
			final String url = "sadd/" + set + "/" + key;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Each key becomes its own path segment after the destination. Example: dest "d" with keys
	 * {"a","b"} gives "sunionstore/d/a/b"; an empty array gives "sunionstore/d".
	 */
	public static void sunionstore(String dest, String[] keys, Callback<String> callback){
		try {
			String url = "sunionstore/" + dest;
			
			for (String key : keys) {
				url += "/"+key;
			}
			
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Same path layout as sunionstore, with the destination first and then one segment per source
	 * key.
	 */
	public static void sinterstore(String dest, String[] keys, Callback<String> callback){
		try {
			String url = "sinterstore/" + dest;
			
			for (String key : keys) {
				url += "/"+key;
			}
			
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Here the first argument is the first set and the array adds the rest. Example: sinter("a",
	 * {"b"}) sends "sinter/a/b".
	 */
	public static void sinter(String set, String[] keys, Callback<String> callback){
		try {
			String url = "sinter/" + set;
			for (String key : keys) {
				url += "/"+key;
			}
			doRequest(url, "GET", callback);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The argument is the base set, followed by one segment per key in array order. Order matters
	 * for a difference, so keep it as given.
	 */
	public static void sdiff(String set, String[] keys, Callback<String> callback){
		try {
			String url = "sdiff/" + set;
			for (String key : keys) {
				url += "/"+key;
			}
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Path is "sismember/<set>/<key>"; the reply is passed through as text.
	 */
	public static void sismember(final String set, final String key, final Callback<String> callback){
		try {
			final String url = "sismember/" + set + "/" + key;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void smembers(final String set, final Callback<String> callback){
		try {
			final String url = "smembers/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Path is "incr/<set>"; the caller gets the reply text, not a parsed number.
	 */
	public static void incr(final String set, final Callback<String> callback){
		try {

			final String url = "incr/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The start and stop ints are written in decimal, so negative values such as -1 appear
	 * literally, for example "lrange/q/0/-1".
	 */
	public static void lrange(String set, int start, int stop, final Callback<String> callback){
		try {
			final String url = "lrange/" + set + "/" + start + "/" + stop;
			doRequest(url, "GET", callback);
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Sends "match/" followed by val unchanged; val is not encoded.
	 */
	public static void match(String val, Callback<String> callback) {
		try {
			final String url = "match/" + val;
			doRequest(url, "GET", callback);
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The count v goes before the value in the path ("lrem/<set>/<v>/<value>"), the reverse of the
	 * parameter order.
	 */
	public static void lrem(String set, String value, int v, final Callback<String> callback){
		try {
			final String url = "lrem/" + set + "/" +v +"/"+value;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Path order is set, seconds, value. The value is not URL-encoded, unlike hset and the push
	 * commands.
	 */
	public static void setex(String set, int time, String val, final Callback<String> callback) {
		try {
			final String url = "setex/" + set + "/" +time +"/"+val;
			doRequest(url, "GET", callback);
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void get(String set, final Callback<String> callback) {
		try {
			final String url = "get/" + set;
			doRequest(url, "GET", callback);
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void ping(final Callback<String> callback){
		try {
			final String url = "ping";
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Only the field value is URL-encoded as UTF-8; the hash name and field are inserted raw. The
	 * checked UnsupportedEncodingException falls into the shared catch.
	 */
	public static void hset(final String set, final String key, final String data, final Callback<String> callback){
		try {

			final String url = "hset/" + set + "/" + key + "/"+ URLEncoder.encode(data, "UTF-8");
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void keys(String set, final Callback<String> callback){
		try {

			final String url = "keys/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The param string is appended after "pipe?" as a query string and is included in the signed
	 * hash. When Tools.isValidString rejects param, no request is sent and the callback is never
	 * called.
	 */
	public static void pipe(String param, Callback<String> callback) {
		try {

			final String url = "pipe?"+param;
			if(Tools.isValidString(param)){
				doRequest(url, "GET", callback);
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Sends a bare "pipe" path and passes the map to doRequest as its parameters argument.
	 */
	public static void pipe(Map<String, String> params, Callback<String> callback) {
		try {
			final String url = "pipe";
			doRequest(url, "GET", params, callback);
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Path is "zrevrank/<set>/<key>"; getRanks uses the same command inside a pipe.
	 */
	public static void zrevrank(String set, String key, final Callback<String> callback) {
		try {

			final String url = "zrevrank/" + set + "/" + key;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void hlen(String set, final Callback<String> callback){
		try {

			final String url = "hlen/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The increment is written as a signed decimal, so a negative value such as -2 gives
	 * ".../field/-2".
	 */
	public static void hincrby(String set, String field, int increment, final Callback<String> callback){
		try {

			final String url = "hincrby/" + set + "/" + field+ "/"+ increment;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * emptyQueue calls this after trimming, so its callback receives the popped element.
	 */
	public static void lpop(String set, final Callback<String> callback){
		try {

			final String url = "lpop/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The timeout segment comes before the key ("blpop/<timeout>/<set>"), the reverse of most
	 * methods here.
	 */
	public static void blpop(int timeout, String set, Callback<String> callback){
		try {

			final String url = "blpop/" + timeout + "/"+ set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void zcard(String set, final Callback<String> callback){
		try {

			final String url = "zcard/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void zscore(String set, String id, final Callback<String> callback){
		try {

			final String url = "zscore/" + set + "/" + id;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The data is URL-encoded as UTF-8 so that characters such as "&" or "/" in it stay in one
	 * path segment.
	 */
	public static void rpush(String set, String data, final Callback<String> callback){
		try {

			final String url = "rpush/" + set + "/"+ URLEncoder.encode(data, "UTF-8") ;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void lpush(String set, String data, final Callback<String> callback){
		try {

			final String url = "lpush/" + set + "/"+ URLEncoder.encode(data, "UTF-8") ;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Same as the three-argument rpush but passes the blocking flag through to doRequest.
	 */
	public static void rpush(String set, String data, boolean blocking, final Callback<String> callback){
		try {

			final String url = "rpush/" + set + "/"+ URLEncoder.encode(data, "UTF-8") ;
			doRequest(url, "GET", callback, blocking);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * start and end are written as given; getOrderedFriends passes 0 and -1 and
	 * getSuggestedPlayersList passes 0 and max.
	 */
	public static void zrevrange(String set, int start, int end, final Callback<String> callback) {
		try {

			final String url = "zrevrange/" + set + "/"+ start+"/"+ end ;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void zrange(String set, int start, int end, final Callback<String> callback){
		try {

			final String url = "zrange/" + set + "/"+ start+"/"+ end ;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void zrank(String set, String id, final Callback<String> callback){
		try {

			final String url = "zrank/" + set + "/" + id;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Builds "/f1/f2/.../" with a trailing slash. Example: {"a","b"} gives "hmget/<set>/a/b/". An
	 * empty array sends nothing and the callback is never called.
	 */
	public static void hmget(String set, String[] list, Callback<String> callback){
		try {
			String values = "/";
			for(int i = 0; i < list.length; i++) {
			   values += list[i]+"/";
			}
			
			final String url = "hmget/" + set + values;
			if(list.length!=0){
				doRequest(url, "GET", callback);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The time is written as the score, before the member id, for example
	 * "zadd/user_matches_x/1700/key".
	 */
	public static void zadd(String set, long time, String id, final Callback<String> callback) {
		try {
			final String url = "zadd/" + set + "/" + time + "/" + id;
			doRequest(url, "GET", callback);
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void llen(String set, final Callback<String> callback){
		try {

			final String url = "llen/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void hgetall(String set, final Callback<String> callback){
		try {

			final String url = "hgetall/" + set;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void zrem(String set, String id, final Callback<String> callback){
		try {

			final String url = "zrem/" + set + "/" + id;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Path is "ltrim/<set>/<from>/<to>"; emptyQueue relies on it with 0 and 0.
	 */
	public static void ltrim(String set, int from, int to, final Callback<String> callback){
		try {

			final String url = "ltrim/" + set + "/" + from + "/" + to;
			doRequest(url, "GET", callback);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * ltrim(key, 0, 0) keeps only the first element, and on an "OK" reply lpop removes it, so the
	 * callback receives that popped element. Any other reply gives the callback null. The return
	 * value is true once the trim request has been issued, whatever the server later answers;
	 * exceptions are swallowed and give false.
	 */
	public static boolean emptyQueue(final String key, final Callback<String> callback) {
		boolean ok = false;
		try {
			LogUtil.i("Emptying queue: " + key);
			ltrim(key, 0, 0, new Callback<String>() {
				
				@Override
				public void onCallback(String pCallbackValue) {
					if ("OK".equals(pCallbackValue)) {
						LogUtil.i("Queue: " + key + ", emptied.");
						lpop(key, callback);
					} else if (callback != null) {
						callback.onCallback(null);
					}
				}
				
			});
			ok = true;
		} catch (Exception e) {}
		return ok;
	}

	/**
	 * When the first character is a double quote, the first and last characters are dropped, the
	 * rest trimmed and all backslashes removed. Example: "\"42\"" becomes "42". val must be
	 * non-null and non-empty, since substring(0, 1) throws otherwise.
	 */
	public static String removeQuotes(String val) {
		if(val.substring(0, 1).equals("\"")){
			val = val.substring(1, val.length()-1).trim();
			val = val.replace("\\", "");
		}
		return val;
	}

	/**
	 * Parsing is left to the JSON parser supplied by ScreenManager; getFacebookUsers calls this
	 * with the hmget reply.
	 */
	public static List<String> getStringList(String pCallbackValue) {
		return ScreenManager.getJsonParser().getStringList(pCallbackValue);
	}

	/**
	 * Expects a JSON array in which each element is a string holding a JSON object, one per piped
	 * hgetall. Users are appended in reply order, so index k matches the k-th request;
	 * getAllMatches depends on that. A parse error is logged and stops further appends.
	 */
	private static void setUsersList(ArrayList<User> pUsers, String jsonValue) {
		try {
			JsonValue finalJson = new JsonReader().parse(jsonValue);
			
			Iterator<JsonValue> iterator = finalJson.iterator();
			while (iterator.hasNext()) {
			    JsonValue entry = iterator.next();
				// Parsed a second time because each array entry is itself JSON text.
				JsonValue v = new JsonReader().parse(entry.asString());
				User user = new User(false);

				// When Tools.isValidString rejects the inner value's text, the User is still added
				// with a null profile, keeping positions aligned with the requests.
				if(Tools.isValidString(v.toString())){
					Profile profile = parseProfile(v);
					user.profile = profile;
				} else {
					user.profile = null;
				}
				
				pUsers.add(user);
			}
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Pipes zrevrank and then zscore for the same member, with both names URL-encoded. Reply index
	 * 0 becomes the rank as a Long and index 1 the score as a Double. Each value is replaced only
	 * when it is not null, "null" or empty. Example: a reply of ["3","150"] yields {3L, 150.0}.
	 */
	public static void getRanks(String set, String id, final Callback<Object> callback) {
		// Defaults of -1 reach the callback for any value the reply lacks or that fails to parse.
		final Object[] vals = new Object[] {-1l, -1.0d};
		try {
			String pipe = "";
			pipe += "q[]=zrevrank/"+URLEncoder.encode(set, "UTF-8")+"/"+URLEncoder.encode(id, "UTF-8")+"&";
			pipe += "q[]=zscore/"+URLEncoder.encode(set, "UTF-8")+"/"+URLEncoder.encode(id, "UTF-8");
			
			pipe(pipe, new Callback<String>() {
				
				@Override
				public void onCallback(String pCallbackValue) {
					try {
						// A failed request delivers null, which fails parsing here and leaves both
						// defaults in place.
						JsonValue json = new JsonReader().parse(pCallbackValue);
						if ((json.getString(0) != null) && !"null".equals(json.getString(0)) && !"".equals(json.getString(0))) {
							String ste = removeQuotes(json.getString(0));
							vals[0] = Long.valueOf(ste);
						}
						if ((json.getString(1) != null) && !"null".equals(json.getString(1)) && !"".equals(json.getString(1))) {
							String ste = removeQuotes(json.getString(1));
							vals[1] = Double.valueOf(ste);
						}
					} catch (Exception e) {}
					// Called outside the try, so it runs even after a parse error; the callback
					// always receives this same two-element array.
					callback.onCallback(vals);
				}
				
			});
		} catch (Exception e) {
			callback.onCallback(vals);
		}
	}

	/**
	 * Collects the users' Facebook ids in list order and looks them up with hmget in the
	 * facebook_ids hash, whose values are email ids. It then pipes hgetall profile_<email> for
	 * every match found and returns the parsed Users. The callback gets null whenever a step
	 * yields nothing.
	 */
	public static void getFacebookUsers(final ArrayList<User> fbUsers, final Callback<Object> finalCallbak) {
		try {
			// With an empty list the callback gets null here. Execution continues, but hmget then
			// sends nothing because the id array is empty.
			if(fbUsers.isEmpty()){
				finalCallbak.onCallback(null);
			}
			
			String[] fbIdsStr = new String[fbUsers.size()];
			
			int i = 0;
			for (User u : fbUsers) {
				fbIdsStr[i] = u.facebookId;
				i++;
			}
			LogUtil.i((Object[])fbIdsStr);
			//hm get all facebook ids
			Callback<String> callbk = new Callback<String>() {
				
				@Override
				public void onCallback(String pCallbackValue) {
					List<String> friendsIds = new ArrayList<String>();
					LogUtil.i("pCallbackValue: "+pCallbackValue);
					if(Tools.isValidString(pCallbackValue)){
						List<String> results = getStringList(pCallbackValue);
						//The ones who are not with adivinapp installed will return null value
						for (String friendEmailId : results) {
							// Null entries are Facebook ids with no stored email. The current
							// player's own email is also dropped so they never appear as their own
							// friend.
							if(friendEmailId != null && !friendEmailId.equals(Profile.getProfile().emailId)){
								LogUtil.i("Friend found with Adivinapp installed: "+friendEmailId);
								friendsIds.add(friendEmailId);
							}
						}

						if(friendsIds.isEmpty()){
							finalCallbak.onCallback(null);
						} else {
							String pipe = "";
							for (String id : friendsIds.toArray(new String[0])) {
								// Each entry ends with "&", including the last, so the query has a
								// trailing separator.
								pipe += "q[]=hgetall/profile_"+id+"&";
							}
							
							pipe(pipe, new Callback<String>() {
								
								@Override
								public void onCallback(String pCallbackValue) {
									if (Tools.isValidString(pCallbackValue)) {
										ArrayList<User> players = new ArrayList<User>();
										setUsersList(players, pCallbackValue);
										finalCallbak.onCallback(players);
									} else {
										finalCallbak.onCallback(null);
									}
								}
							});
							
						}
					} else {
						finalCallbak.onCallback(null);
					}
				}
			};
			
			hmget("facebook_ids", fbIdsStr, callbk);
		} catch (Exception e) {
			finalCallbak.onCallback(null);
		}
	}

	/**
	 * HTML5 builds use an empty host so requests are relative to the page. Other builds read
	 * "host" from the app's preferences, falling back to BASE, so the server can be changed
	 * without rebuilding.
	 */
	public static String getBaseUrl() {
		String host;
		if(Tools.isHtml5()){
			host = "";
		} else {
			host = Gdx.app.getPreferences("PREFS_ADIVINAPP").getString("host", BASE);
		}
		return host;
	}

	/**
	 * sixMonths = 60 * 60 * 24 * 31 * 6 = 16070400 seconds. Each player is added to the other's
	 * friends_ sorted set, scored by the current time in milliseconds, and both sets get their
	 * expiry refreshed in the same pipe.
	 */
	public static void addFriend(String emailId, String opponentEmail, final Callback<Object> callback) {
		int sixMonths = 60 * 60 * 24 * 31 * 6;
		String pipe = "";
		pipe += "q[]=zadd/friends_"+emailId+"/"+System.currentTimeMillis()+"/"+opponentEmail+"&";
		pipe += "q[]=expire/friends_"+emailId+"/"+sixMonths+"&";
		
		pipe += "q[]=zadd/friends_"+opponentEmail+"/"+System.currentTimeMillis()+"/"+emailId+"&";
		pipe += "q[]=expire/friends_"+opponentEmail+"/"+sixMonths;
		
		LogUtil.i("User "+emailId+" added "+opponentEmail+" as his friend");
		
		pipe(pipe, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("Added friend response: "+pCallbackValue);
				// The callback always receives null whatever the reply, so it only signals
				// completion; it must not be null.
				callback.onCallback(null);
			}
		});
	}

	/**
	 * Mirrors addFriend: removes each email from the other's friends_ set in one pipe. The
	 * callback receives null after any reply.
	 */
	public static void removeFriend(String emailId, String opponentEmail, final Callback<Object> callback) {
		String pipe = "";
		pipe += "q[]=zrem/friends_"+emailId+"/"+opponentEmail+"&";
		pipe += "q[]=zrem/friends_"+opponentEmail+"/"+emailId;
		
		LogUtil.i("User "+emailId+" removed "+opponentEmail+" as his friend");
		
		pipe(pipe, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("Removed friend response: "+pCallbackValue);
				callback.onCallback(null);
			}
		});
	}

	/**
	 * Reads every member of the set in reverse order, taking the reply as comma-separated ids, and
	 * pipes hgetall profile_<id> for each. Every parsed User is flagged isFriend. An invalid reply
	 * gives the callback the empty list at once.
	 */
	public static void getOrderedFriends(String set, final Callback<Object> callback) {
		final ArrayList<User> players = new ArrayList<User>();
		zrevrange(set, 0, -1, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				if(Tools.isValidString(pCallbackValue)){
					// The reply is treated as plain comma-separated ids, not as JSON; an id
					// containing a comma would split.
					String[] vals = pCallbackValue.split(",");
					if(vals.length>0){
						String pipe = "";
						for(String id : vals){
							pipe += "q[]=hgetall/profile_"+id+"&";
						}
						
						pipe(pipe, new Callback<String>() {
							
							@Override
							public void onCallback(String pCallbackValue) {
								setUsersList(players, pCallbackValue);
								for (User user : players) {
									// The flag is set on every parsed user, including those whose
									// profile came back null.
									user.isFriend = true;
								}
								callback.onCallback(players);
							}
						});
					}
				} else {
					callback.onCallback(players);
				}
			}
		});
	}

	/**
	 * Four steps in a chain: zrange gives the player's match ids, a pipe fetches each match hash,
	 * parseMatch builds Match objects, and a second pipe fetches the opponents' profiles. Matches
	 * that fail to parse are removed from both players' sets and deleted. The callback receives an
	 * Array of Match, possibly empty.
	 */
	public static void getAllMatches(final String pEmailId, final Callback<Object> callback) {
		final Array<Match> matches = new Array<Match>();

		zrange("user_matches_" + pEmailId, 0, -1, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("All matches loaded...");
				if(!Tools.isValidString(pCallbackValue)){
					callback.onCallback(matches);
				}else{
					// Kept final so the delete branch below can map a reply position i back to its
					// match key.
					final String[] matchesIds = pCallbackValue.split(",");
					String pipe = "";
					for (String id : matchesIds) {
						pipe += "q[]=hgetall/"+id+"&";
					}
					
					pipe(pipe, new Callback<String>() {
						
						@Override
						public void onCallback(String pCallbackValue) {
							LogUtil.i("pipe for every match done.");
							if (!Tools.isValidString(pCallbackValue)) {
								callback.onCallback(matches);
							} else {
								
								JsonValue json = new JsonReader().parse(pCallbackValue);
								// i counts every reply entry, valid or not, so matchesIds[i]
								// always names the key that entry came from.
								int i = 0;
								ArrayList<String> idsArray = new ArrayList<String>();
								Iterator<JsonValue> iterator = json.iterator();
								String v;
								while (iterator.hasNext()) {
								    JsonValue matchData = iterator.next();
									
									try {
										v = matchData.toString();
										// Removes every "<i>:" text, for example "0:" for the
										// first entry, from the element's string form before it is
										// parsed again.
										v = v.replace(i+":", "");
										
										JsonValue finalJson = new JsonReader().parse(v);
										Match m = parseMatch(pEmailId, finalJson);

										String oppsId = "";
										// The opponent is whichever of user_one_id and user_two_id
										// is not this player. It stays empty when the hash has no
										// user_one_id.
										if(finalJson.has("user_one_id")){
											if(pEmailId.equals(finalJson.getString("user_one_id"))){
												oppsId = finalJson.getString("user_two_id");
											} else {
												oppsId = finalJson.getString("user_one_id");
											}
										}

										if(m!=null){
											// idsArray and matches grow together, so the k-th
											// opponent id belongs to the k-th kept match.
											idsArray.add(oppsId);
											matches.add(m);
										} else {
											//Delete match from every set and user
											String key = matchesIds[i];
											// Cleans up an unparsable match: removes the key from
											// both players' user_matches_ sets and deletes the
											// hash. oppsId may be empty here, and the pipe still
											// runs.
											String pipe = "q[]=zrem/user_matches_" + pEmailId + "/" + key + "&";
											pipe += "q[]=zrem/user_matches_" + oppsId + "/" + key + "&";
											pipe += "q[]=del/" + key;
											pipe(pipe, new Callback<String>() {
												
												@Override
												public void onCallback(String pCallbackValue) {
													ScreenManager.getPlatformUtils().trackEvent(Analytics.REDIS.toString(), "Mactch was null, delete it from matches list", "success");
													LogUtil.i("Key eliminada: " + pCallbackValue);		
												}
											});

										}
									} catch (Exception e) {
										LogUtil.e(e);
									}
									i++;
								}
								
								String[] ids = idsArray.toArray(new String[0]);

								if (matches.size != 0) {
									String pipe = "";
									// One hgetall profile_<id> per kept match, in the same order
									// as matches.
									for (String id : ids) {
										pipe += "q[]=hgetall/profile_"+id+"&";
									}
									
									pipe(pipe, new Callback<String>() {
										
										@Override
										public void onCallback(String pCallbackValue) {
											LogUtil.i("pipe for profiles done.");
											final  ArrayList<User> users = new ArrayList<User>();

											try {
												setUsersList(users, pCallbackValue);
												int k = 0;
												for (Match match : matches) {
													// Assumes users has at least as many entries as
													// matches. A shorter list throws
													// IndexOutOfBoundsException, which the catch turns
													// into an empty Array for the callback.
													if(users.get(k).profile != null){
														match.opponentProfile = users.get(k).profile;
													}
													k++;
												}
												final Callback<Array<Match>> cbk = new Callback<Array<Match>>() {
													
													@Override
													public void onCallback(Array<Match> pVal) {
														callback.onCallback(pVal);
													}
												};
												
												loadCards(matches, cbk);
											} catch (Exception e) {
												callback.onCallback(new Array<Match>());
											}
										}

									});
								} else {
									LogUtil.i("No multiplayer matches found...");
									callback.onCallback(matches);
								}
							}
						}
					});
				}
			}
		});
	}

	private static void loadCards(Array<Match> matches, Callback<Array<Match>> cbk) {

		// Sized three slots per match. Example: two matches give 6 slots. Each match must have
		// non-null cardIds with no more than three ids, or the loop throws.
		String[] ids = new String[matches.size * 3];

		int i = 0;
		for (Match match : matches) {
			for (Integer cardId : match.cardIds) {
				// Ids are stored as strings in match order, then card order within each match.
				ids[i] = cardId+"";
				i++;
			}

		}
	}

	/**
	 * Returns null when the hash lacks user_one_id or any conversion throws, for example
	 * Integer.valueOf on a non-numeric value. Per-player fields are keyed by suffixing the
	 * player's email. Fields absent from the hash keep the values Match starts with.
	 */
	private static Match parseMatch(String pEmailId, JsonValue json) {
		Match match;
		try {
			match = new Match();
			if(json.has("user_one_id")){
				String opponentEmail;
				// opponentEmail is the participant id that is not pEmailId; it builds every
				// opponent-suffixed key below.
				if (pEmailId.equals(json.getString("user_one_id"))) {
					opponentEmail = json.getString("user_two_id");
				} else {
					opponentEmail = json.getString("user_one_id");
				}
				
				if(json.has("round")){
				match.round = Integer.valueOf(json.getString("round"));
				}
				if(json.has("key")){
				match.key = json.getString("key");
				}
				if(json.has("next_card")){
				match.nextCard = Integer.valueOf(json.getString("next_card"));
				}
				if(json.has("date")){
				match.date = Long.valueOf(json.getString("date"));
				}
				if(json.has("finished")){
				match.finished = Boolean.valueOf(json.getString("finished"));
				}
				if(json.has("approved")){
				match.approved = Boolean.valueOf(json.getString("approved"));
				}
				if(json.has("resigned")){
				match.resigned = json.getString("resigned");
				}
				if(json.has("creator")){
				match.creator = json.getString("creator");
				}
				if(json.has("turn")){
				// myTurn is true only when the stored turn email equals pEmailId exactly.
				match.myTurn = pEmailId.equals(json.getString("turn"));
				}
				if(json.has("coins_"+pEmailId)){
				match.myCoins = Integer.valueOf(json.getString("coins_"+pEmailId));
				}
				if(json.has("coins_"+opponentEmail)){
				match.opponentCoins = Integer.valueOf(json.getString("coins_"+opponentEmail));
				}
				if(json.has("cant_correct_"+pEmailId)){
				match.myCantCorrect = Integer.valueOf(json.getString("cant_correct_"+pEmailId));
				}
				if(json.has("cant_correct_"+opponentEmail)){
				match.opponentCantCorrect = Integer.valueOf(json.getString("cant_correct_"+opponentEmail));
				}
				if(json.has("bets_"+pEmailId)){
				match.myBets = getArray(json, "bets_"+pEmailId);
				}
				if(json.has("init_round_coins_"+pEmailId)){
				match.myInitRoundCoins = Integer.valueOf(json.getString("init_round_coins_"+pEmailId));
				}
				if(json.has("init_round_coins_"+opponentEmail)){
				match.opponentInitRoundCoins = Integer.valueOf(json.getString("init_round_coins_"+opponentEmail));
				}
				if(json.has("bets_"+opponentEmail)){
				match.opponentBets = getArray(json, "bets_"+opponentEmail);
				}
				if(json.has("responses_"+pEmailId)){
				match.myResponses = getArray(json, "responses_"+pEmailId);
				}
				if(json.has("extra_bets_"+pEmailId)){
				match.myExtraBets = getArray(json, "extra_bets_"+pEmailId);
				}
				if(json.has("responses_"+opponentEmail)){
				match.opponentResponses = getArray(json, "responses_"+opponentEmail);
				}
				if(json.has("extra_bets_"+opponentEmail)){
				match.opponentExtraBets = getArray(json, "extra_bets_"+opponentEmail);
				}
				if(json.has("cards")){
				match.cardIds = getArray(json, "cards");
				}
				if(json.has("total_movies_"+pEmailId)){
				match.myTotalMovies = Integer.valueOf(json.getString("total_movies_"+pEmailId));
				}
				if(json.has("guessed_movies_"+pEmailId)){
				match.myGuessedMovies = Integer.valueOf(json.getString("guessed_movies_"+pEmailId));
				}
				if(json.has("total_music_"+pEmailId)){
				match.myTotalMusic = Integer.valueOf(json.getString("total_music_"+pEmailId));
				}
				if(json.has("guessed_music_"+pEmailId)){
				match.myGuessedMusic = Integer.valueOf(json.getString("guessed_music_"+pEmailId));
				}
				if(json.has("total_sports_"+pEmailId)){
				match.myTotalSports = Integer.valueOf(json.getString("total_sports_"+pEmailId));
				}
				if(json.has("guessed_sports_"+pEmailId)){
				match.myGuessedSports = Integer.valueOf(json.getString("guessed_sports_"+pEmailId));
				}
				if(json.has("total_places_"+pEmailId)){
				match.myTotalPlaces = Integer.valueOf(json.getString("total_places_"+pEmailId));
				}
				if(json.has("guessed_places_"+pEmailId)){
				match.myGuessedPlaces = Integer.valueOf(json.getString("guessed_places_"+pEmailId));
				}
				if(json.has("total_people_"+pEmailId)){
				match.myTotalPeople = Integer.valueOf(json.getString("total_people_"+pEmailId));
				}
				if(json.has("guessed_people_"+pEmailId)){
				match.myGuessedPeople = Integer.valueOf(json.getString("guessed_people_"+pEmailId));
				}
				if(json.has("total_variette_"+pEmailId)){
				match.myTotalVariette = Integer.valueOf(json.getString("total_variette_"+pEmailId));
				}
				if(json.has("guessed_variette_"+pEmailId)){
				match.myGuessedVariette = Integer.valueOf(json.getString("guessed_variette_"+pEmailId));
				}
				if(json.has("total_movies_"+opponentEmail)){
				match.opponentTotalMovies = Integer.valueOf(json.getString("total_movies_"+opponentEmail));
				}
				if(json.has("guessed_movies_"+opponentEmail)){
				match.opponentGuessedMovies = Integer.valueOf(json.getString("guessed_movies_"+opponentEmail));
				}
				if(json.has("total_music_"+opponentEmail)){
				match.opponentTotalMusic = Integer.valueOf(json.getString("total_music_"+opponentEmail));
				}
				if(json.has("guessed_music_"+opponentEmail)){
				match.opponentGuessedMusic = Integer.valueOf(json.getString("guessed_music_"+opponentEmail));
				}
				if(json.has("total_sports_"+opponentEmail)){
				match.opponentTotalSports = Integer.valueOf(json.getString("total_sports_"+opponentEmail));
				}
				if(json.has("guessed_sports_"+opponentEmail)){
				match.opponentGuessedSports = Integer.valueOf(json.getString("guessed_sports_"+opponentEmail));
				}
				if(json.has("total_places_"+opponentEmail)){
				match.opponentTotalPlaces = Integer.valueOf(json.getString("total_places_"+opponentEmail));
				}
				if(json.has("guessed_places_"+opponentEmail)){
				match.opponentGuessedPlaces = Integer.valueOf(json.getString("guessed_places_"+opponentEmail));
				}
				if(json.has("total_people_"+opponentEmail)){
				match.opponentTotalPeople = Integer.valueOf(json.getString("total_people_"+opponentEmail));
				}
				if(json.has("guessed_people_"+opponentEmail)){
				match.opponentGuessedPeople = Integer.valueOf(json.getString("guessed_people_"+opponentEmail));
				}
				if(json.has("total_variette_"+opponentEmail)){
				match.opponentTotalVariette = Integer.valueOf(json.getString("total_variette_"+opponentEmail));
				}
				if(json.has("guessed_variette_"+opponentEmail)){
				match.opponentGuessedVariette = Integer.valueOf(json.getString("guessed_variette_"+opponentEmail));
				}
				
				// Always replaced with a fresh Array, so a match with no round_N fields ends up
				// with an empty list rather than null.
				match.rounds = new Array<Round>();
				
				// Reads round_1 to round_5. Missing rounds are skipped, and each Round keeps its
				// own number i, so gaps do not shift the numbering.
				for (int i = 1; i <= 5; i++) {
					if(json.has("round_"+i)){
						String roundJson = json.getString("round_"+i);
						JsonValue finalJson = new JsonReader().parse(roundJson);

						// getInt expects both players' emails as keys in the round JSON. If either
						// is missing the exception makes the whole match null.
						int myPoints = finalJson.getInt(pEmailId);
						int oppPoints = finalJson.getInt(opponentEmail);
						Round round = new Round(i, myPoints, oppPoints);
						match.rounds.add(round);
					}
				}
				
			} else {
				match = null;
			}
		} catch (Exception e) {
			LogUtil.e(e);
			match = null;
		}
		return match;
	}

	/**
	 * Parses the stored text as a JSON array of integers. Example: "[1, 2, 3]" gives an Array of
	 * 1, 2 and 3. When Tools.isValidString rejects the text the result is null, not an empty
	 * Array.
	 */
	private static Array<Integer> getArray(JsonValue json, String val) {
		
		Array<Integer> arr = new Array<Integer>();
		String values = json.getString(val);
		if(Tools.isValidString(values)){
			JsonValue jsonArray  = new JsonReader().parse(values);
			Iterator<JsonValue> iterator = jsonArray.iterator();
			while (iterator.hasNext()) {
				JsonValue data = iterator.next();
				// Each element's string form goes through Integer.valueOf, so a non-integer entry
				// throws to the caller.
				arr.add(Integer.valueOf(data.toString()));
			}
		} else {
			arr = null;
		}
		return arr;
	}

	/**
	 * Rewrites the whole match hash in one pipe under getMatchKey's key. turn stores the email of
	 * the player who moves next, and date is reset to now. Round scores are written as round_1,
	 * round_2 and so on. The callback gets TRUE when the reply passes Tools.isValidString and
	 * FALSE otherwise.
	 */
	public static void saveMatch(final Match pMatch, final Callback<Boolean> callback) {
		final Profile myProfile = Profile.getProfile();
		final Profile pOpponentProfile = pMatch.opponentProfile;
		String key = getMatchKey(pMatch);
		LogUtil.i("Saving multiplayer match for key: " + key);
		
		String turnEmail;
		// Turning myTurn back into an email keeps the stored form that parseMatch compares against
		// pEmailId.
		if(pMatch.myTurn){
			turnEmail = myProfile.emailId;
		}else{
			turnEmail = pOpponentProfile.emailId;
		}
		
		String pipe = "";
		pipe += "q[]=hset/" + key + "/key/" + pMatch.key + "&";
		pipe += "q[]=hset/" + key + "/round/" + pMatch.round + "&";
		pipe += "q[]=hset/" + key + "/next_card/" + pMatch.nextCard + "&";
		pipe += "q[]=hset/" + key + "/turn/" + turnEmail + "&";
		pipe += "q[]=hset/" + key + "/finished/" + pMatch.finished + "&";
		pipe += "q[]=hset/" + key + "/date/" + String.valueOf(System.currentTimeMillis()) + "&";
		pipe += "q[]=hset/" + key + "/resigned/" + pMatch.resigned + "&";
		pipe += "q[]=hset/" + key + "/approved/" + pMatch.approved + "&";
		// Array.toString writes the ids as a bracketed, comma-separated list, which getArray later
		// parses as a JSON array.
		pipe += "q[]=hset/" + key + "/cards/" + pMatch.cardIds.toString() + "&";
		pipe += "q[]=hset/" + key + "/coins_" + myProfile.emailId + "/" + pMatch.myCoins + "&";
		pipe += "q[]=hset/" + key + "/coins_" + pOpponentProfile.emailId + "/" + pMatch.opponentCoins + "&";
		pipe += "q[]=hset/" + key + "/cant_correct_" + myProfile.emailId + "/" + pMatch.myCantCorrect + "&";
		pipe += "q[]=hset/" + key + "/cant_correct_" + pOpponentProfile.emailId + "/" + pMatch.opponentCantCorrect + "&";
		pipe += "q[]=hset/" + key + "/responses_" + myProfile.emailId + "/" + pMatch.myResponses + "&";
		pipe += "q[]=hset/" + key + "/responses_" + pOpponentProfile.emailId + "/" + pMatch.opponentResponses + "&";
		pipe += "q[]=hset/" + key + "/bets_" + myProfile.emailId + "/" + pMatch.myBets + "&";
		pipe += "q[]=hset/" + key + "/bets_" + pOpponentProfile.emailId + "/" + pMatch.opponentBets + "&";
		pipe += "q[]=hset/" + key + "/extra_bets_" + myProfile.emailId + "/" + pMatch.myExtraBets + "&";
		pipe += "q[]=hset/" + key + "/extra_bets_" + pOpponentProfile.emailId + "/" + pMatch.opponentExtraBets + "&";
		// Sent on every save, so an active match's seven-day expiry restarts each time it is
		// saved.
		pipe += "q[]=expire/" + key + "/"+SEVEN_DAYS_EXPIRE_TIME+"&";

		pipe += "q[]=hset/"+key+"/init_round_coins_"+myProfile.emailId+"/"+pMatch.myInitRoundCoins+"&";
		pipe += "q[]=hset/"+key+"/init_round_coins_"+pOpponentProfile.emailId+"/"+pMatch.opponentInitRoundCoins+"&";

		pipe += "q[]=hset/"+key+"/total_movies_"+myProfile.emailId+"/"+pMatch.myTotalMovies+"&";
		pipe += "q[]=hset/"+key+"/guessed_movies_"+myProfile.emailId+"/"+pMatch.myGuessedMovies+"&";
		pipe += "q[]=hset/"+key+"/total_music_"+myProfile.emailId+"/"+pMatch.myTotalMusic+"&";
		pipe += "q[]=hset/"+key+"/guessed_music_"+myProfile.emailId+"/"+pMatch.myGuessedMusic+"&";
		pipe += "q[]=hset/"+key+"/total_sports_"+myProfile.emailId+"/"+pMatch.myTotalSports+"&";
		pipe += "q[]=hset/"+key+"/guessed_sports_"+myProfile.emailId+"/"+pMatch.myGuessedSports+"&";
		pipe += "q[]=hset/"+key+"/total_places_"+myProfile.emailId+"/"+pMatch.myTotalPlaces+"&";
		pipe += "q[]=hset/"+key+"/guessed_places_"+myProfile.emailId+"/"+pMatch.myGuessedPlaces+"&";
		pipe += "q[]=hset/"+key+"/total_people_"+myProfile.emailId+"/"+pMatch.myTotalPeople+"&";
		pipe += "q[]=hset/"+key+"/guessed_people_"+myProfile.emailId+"/"+pMatch.myGuessedPeople+"&";
		pipe += "q[]=hset/"+key+"/total_variette_"+myProfile.emailId+"/"+pMatch.myTotalVariette+"&";
		pipe += "q[]=hset/"+key+"/guessed_variette_"+myProfile.emailId+"/"+pMatch.myGuessedVariette+"&";

		pipe += "q[]=hset/"+key+"/total_movies_"+pOpponentProfile.emailId+"/"+pMatch.opponentTotalMovies+"&";
		pipe += "q[]=hset/"+key+"/guessed_movies_"+pOpponentProfile.emailId+"/"+pMatch.opponentGuessedMovies+"&";
		pipe += "q[]=hset/"+key+"/total_music_"+pOpponentProfile.emailId+"/"+pMatch.opponentTotalMusic+"&";
		pipe += "q[]=hset/"+key+"/guessed_music_"+pOpponentProfile.emailId+"/"+pMatch.opponentGuessedMusic+"&";
		pipe += "q[]=hset/"+key+"/total_sports_"+pOpponentProfile.emailId+"/"+pMatch.opponentTotalSports+"&";
		pipe += "q[]=hset/"+key+"/guessed_sports_"+pOpponentProfile.emailId+"/"+pMatch.opponentGuessedSports+"&";
		pipe += "q[]=hset/"+key+"/total_places_"+pOpponentProfile.emailId+"/"+pMatch.opponentTotalPlaces+"&";
		pipe += "q[]=hset/"+key+"/guessed_places_"+pOpponentProfile.emailId+"/"+pMatch.opponentGuessedPlaces+"&";
		pipe += "q[]=hset/"+key+"/total_people_"+pOpponentProfile.emailId+"/"+pMatch.opponentTotalPeople+"&";
		pipe += "q[]=hset/"+key+"/guessed_people_"+pOpponentProfile.emailId+"/"+pMatch.opponentGuessedPeople+"&";
		pipe += "q[]=hset/"+key+"/total_variette_"+pOpponentProfile.emailId+"/"+pMatch.opponentTotalVariette+"&";
		pipe += "q[]=hset/"+key+"/guessed_variette_"+pOpponentProfile.emailId+"/"+pMatch.opponentGuessedVariette+"&";
		
		int i = 1;
		for (Round round : pMatch.rounds) {
			// A fresh Json and StringWriter per round, so each round_i value is a standalone
			// object such as {"me":3,"opp":1}, keyed by the two emails.
			Json json = new Json(JsonWriter.OutputType.json);
			Writer writer = new StringWriter();
			json.setWriter(writer);
			json.writeObjectStart();
			json.writeValue(myProfile.emailId, Integer.valueOf(round.myCoins));
			json.writeValue(pOpponentProfile.emailId, Integer.valueOf(round.oppCoins));		
			json.writeObjectEnd();
			
			// Numbering starts at 1 to match parseMatch, which reads only round_1 to round_5 back.
			pipe += "q[]=hset/" + key + "/round_"+i+"/" + writer.toString() + "&";
			i++;
		}
		
		pipe(pipe, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				if(Tools.isValidString(pCallbackValue)){
					callback.onCallback(Boolean.TRUE);
				} else {
					callback.onCallback(Boolean.FALSE);
				}
			}
		});
	}

	public static void createMatch(final Profile myProfile, final Profile pOpponentProfile, final Callback<String> callback) {
	}

	/**
	 * An empty card list gives the callback null. Otherwise a key of
	 * "match_<me>_<opponent>_<millis>" is built, so repeated matches between the same pair get
	 * distinct keys. The match is initialised with round 1, next_card 0, ten coins each, the
	 * creator to move and zeroed category counters, and listed in both players' user_matches_
	 * sets.
	 */
	protected static void doCreateMatch(Array<Card> pCards, final Profile myProfile, final Profile pOpponentProfile, final Callback<String> callback) {
		if(pCards.size==0){
			callback.onCallback(null);
		} else {
			// The timestamp is read once here; the date field and zadd scores below call
			// currentTimeMillis again and may differ by a few milliseconds.
			final String key = "match_" + myProfile.emailId + "_" + pOpponentProfile.emailId + "_" + System.currentTimeMillis();
			
			LogUtil.i("NEW MATCH KEY: " + key);
			String pipe = "";
			pipe += "q[]=hset/" + key + "/key/" + key + "&";
			pipe += "q[]=hset/" + key + "/round/1&";
			pipe += "q[]=hset/" + key + "/next_card/" + 0 + "&";
			pipe += "q[]=hset/" + key + "/finished/" + false + "&";
			pipe += "q[]=hset/" + key + "/approved/" + false + "&";
			pipe += "q[]=hset/" + key + "/resigned/null&";
			pipe += "q[]=hset/" + key + "/date/" + System.currentTimeMillis() + "&";
			// The creator moves first; saveMatch and parseMatch store and compare turn as an
			// email.
			pipe += "q[]=hset/" + key + "/turn/" + myProfile.emailId + "&";
			pipe += "q[]=hset/" + key + "/creator/" + myProfile.emailId + "&";
			pipe += "q[]=hset/" + key + "/coins_" + myProfile.emailId + "/10&";
			pipe += "q[]=hset/" + key + "/coins_" + pOpponentProfile.emailId + "/10&";
			pipe += "q[]=hset/" + key + "/user_one_id/" + myProfile.emailId + "&";
			pipe += "q[]=hset/" + key + "/user_two_id/" + pOpponentProfile.emailId + "&";
			pipe += "q[]=hset/" + key + "/user_two_id/" + pOpponentProfile.emailId + "&";
			pipe += "q[]=hset/" + key + "/cards/" + pCards.toString() + "&";

			pipe += "q[]=hset/" + key + "/responses_" + myProfile.emailId + "/&";
			
			pipe += "q[]=hset/" + key + "/init_round_coins_"+pOpponentProfile.emailId+"/10&";
			pipe += "q[]=hset/" + key + "/init_round_coins_"+myProfile.emailId+"/10&";
			pipe += "q[]=hset/" + key + "/bets_" + myProfile.emailId + "/&";
			pipe += "q[]=hset/" + key + "/bets_" + pOpponentProfile.emailId + "/&";
			pipe += "q[]=hset/" + key + "/extra_bets_" + myProfile.emailId + "/&";
			pipe += "q[]=hset/" + key + "/extra_bets_" + pOpponentProfile.emailId + "/[]&";
			
			// Seven-day lifetime on the new hash, restarted by each later saveMatch.
			pipe += "q[]=expire/" + key + "/"+SEVEN_DAYS_EXPIRE_TIME+"&";

			for (int i = 0; i < 5; i++) { //Empty previous rounds
				pipe += "q[]=hdel/" + key + "/round_" + i + "&";
			}
			
			pipe += "q[]=hset/" + key + "/total_movies_"+myProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_movies_"+myProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_music_"+myProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_music_"+myProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_sports_"+myProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_sports_"+myProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_places_"+myProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_places_"+myProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_people_"+myProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_people_"+myProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_variette_"+myProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_variette_"+myProfile.emailId+"/0&";

			pipe += "q[]=hset/" + key + "/total_movies_"+pOpponentProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_movies_"+pOpponentProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_music_"+pOpponentProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_music_"+pOpponentProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_sports_"+pOpponentProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_sports_"+pOpponentProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_places_"+pOpponentProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_places_"+pOpponentProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_people_"+pOpponentProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_people_"+pOpponentProfile.emailId+"/0&";
			
			pipe += "q[]=hset/" + key + "/total_variette_"+pOpponentProfile.emailId+"/0&";
			pipe += "q[]=hset/" + key + "/guessed_variette_"+pOpponentProfile.emailId+"/0&";

			// Both sorted sets are scored by creation time, and getAllMatches reads a player's set
			// back with zrange.
			pipe += "q[]=zadd/" + "user_matches_" + myProfile.emailId + "/" + System.currentTimeMillis() + "/" + key + "&";
			pipe += "q[]=zadd/" + "user_matches_" + pOpponentProfile.emailId + "/" + System.currentTimeMillis() + "/" + key + "&";
			
			pipe(pipe, new Callback<String>() {
				
				@Override
				public void onCallback(String pCallbackValue) {
					// Any reply that passes Tools.isValidString counts as success. The new key
					// goes to the callback, and then Tools.incrementVersions is called for the
					// opponent's email.
					if (Tools.isValidString(pCallbackValue)) {
						ScreenManager.getPlatformUtils().trackEvent(Analytics.LOBBY.toString(), "Match created", "success");
						callback.onCallback(key);

						Tools.incrementVersions(pOpponentProfile.emailId);
					} else {
						callback.onCallback(null);
					}
				}
			});
		}
		
	}

	/**
	 * Whenever pMatch.key passes Tools.isValidString it is returned as is. Otherwise the key is
	 * rebuilt as "match_<creator>_<other>" from the creator field and the local profile, then
	 * stored back into pMatch.key. Example: creator a and local player b give "match_a_b".
	 * pMatch.creator must be non-null in that case.
	 */
	public static String getMatchKey(Match pMatch) {
		String key;
		if(pMatch.opponentProfile.version >= 31 && Tools.isValidString(pMatch.key)){
			key = pMatch.key;
		} else if (Tools.isValidString(pMatch.key)) {
			key = pMatch.key;
		} else {
			Profile p = Profile.getProfile();
			String creatorEmail;
			String nonCreatorEmail;
			
			if(pMatch.creator.equals(p.emailId)){
				creatorEmail = p.emailId;
				nonCreatorEmail = pMatch.opponentProfile.emailId;
			} else {
				nonCreatorEmail = p.emailId;
				creatorEmail = pMatch.opponentProfile.emailId;
			}
			
			key = "match_" + creatorEmail + "_" + nonCreatorEmail;
			pMatch.key = key;
		}
		return key;
	}

	/**
	 * Requests indexes 0 through max in reverse order, so max is inclusive: max 9 asks for up to
	 * ten ids. It then pipes hgetall profile_<id> for each and passes on only Users whose profile
	 * parsed. An invalid reply gives the empty list.
	 */
	public static void getSuggestedPlayersList(final String set, int max, final Callback<Object> callback) {
		final ArrayList<User> players = new ArrayList<User>();
		
		zrevrange(set, 0, max, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				if(Tools.isValidString(pCallbackValue)){
					// Assigns the static field, so the ids of the last call stay visible
					// class-wide after it returns.
					vals = pCallbackValue.split(",");
		
					if (vals.length > 0) {
						String pipe = "";
						for (String id : vals) {
							pipe += "q[]=hgetall/profile_"+id+"&";
						}
						
						pipe(pipe, new Callback<String>() {
							
							@Override
							public void onCallback(String pCallbackValue) {
								setUsersList(players, pCallbackValue);
								//Get only players with a valid profile and not null
								ArrayList<User> finalList = new ArrayList<User>();
								for (User user : players) {
									if(user.profile!=null){
										finalList.add(user);
									}
								}
								callback.onCallback(finalList);
							}
						});
					}
				} else {
					callback.onCallback(players);
				}
			}
		});
	}
	
	/**
	 * Uses getMatchKey, which may write pMatch.key. In one pipe it removes the key from both
	 * players' user_matches_ sets and deletes the hash; the optional callback receives the raw
	 * reply.
	 */
	public static void deleteMatch(Match pMatch, final Callback<Object> callback) {
		final Profile myProfile = Profile.getProfile();
		final Profile pOpponentProfile = pMatch.opponentProfile;
		String key = getMatchKey(pMatch);
		
		//Delete match from both users
		String pipe = "q[]=zrem/user_matches_" + myProfile.emailId + "/" + key + "&";
		pipe += "q[]=zrem/user_matches_" + pOpponentProfile.emailId + "/" + key + "&";
		pipe += "q[]=del/" + key;
		
		pipe(pipe, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("Delete match response: "+pCallbackValue);
				if(callback!=null){
					callback.onCallback(pCallbackValue);
				}
			}
		});
	}

	/**
	 * One hset per field on profile_<email>, all in a single pipe. Values are written by string
	 * concatenation, so a null field is stored as the text "null"; parseProfile maps that back to
	 * an empty string only for facebookId. The optional callback gets the raw reply.
	 */
	public static void saveProfile(final Profile profile, final Callback<Object> callback) {
		LogUtil.i("saveProfile(): "+profile.emailId);
		
		String set = "profile_"+profile.emailId;
		String pipe = "";
		pipe += "q[]=hset/" + set + "/name/" + profile.name + "&";
		pipe += "q[]=hset/" + set + "/facebookId/" + profile.facebookId + "&";
		pipe += "q[]=hset/" + set + "/gender/" + profile.gender + "&";
		pipe += "q[]=hset/" + set + "/version/" + profile.version + "&";
		pipe += "q[]=hset/" + set + "/emailId/" + profile.emailId + "&";
		pipe += "q[]=hset/" + set + "/lang/" + profile.lang + "&";
		pipe += "q[]=hset/" + set + "/emailId/" + profile.emailId + "&";
		pipe += "q[]=hset/" + set + "/creationDate/" + profile.creationDate + "&";
		pipe += "q[]=hset/" + set + "/avatar/" + profile.avatar + "&";
		pipe += "q[]=hset/" + set + "/lastLogin/" + profile.lastLogin + "&";
		pipe += "q[]=hset/" + set + "/coins/" + profile.coins + "&";
		pipe += "q[]=hset/" + set + "/powerUps/" + profile.powerUps + "&";
		pipe += "q[]=hset/" + set + "/totalPlayed/" + profile.totalPlayed + "&";
		pipe += "q[]=hset/" + set + "/totalWon/" + profile.totalWon + "&";
		pipe += "q[]=hset/" + set + "/totalTies/" + profile.totalTies + "&";
		pipe += "q[]=hset/" + set + "/notifications/" + profile.notifications + "&";
		pipe += "q[]=hset/" + set + "/registrationId/" + profile.registrationId + "&";

		pipe += "q[]=hset/" + set + "/totalMovies/" + profile.totalMovies + "&";
		pipe += "q[]=hset/" + set + "/guessedMovies/" + profile.guessedMovies + "&";

		pipe += "q[]=hset/" + set + "/totalMusic/" + profile.totalMusic + "&";
		pipe += "q[]=hset/" + set + "/guessedMusic/" + profile.guessedMusic + "&";

		pipe += "q[]=hset/" + set + "/totalSports/" + profile.totalSports + "&";
		pipe += "q[]=hset/" + set + "/guessedSports/" + profile.guessedSports + "&";

		pipe += "q[]=hset/" + set + "/totalPlaces/" + profile.totalPlaces + "&";
		pipe += "q[]=hset/" + set + "/guessedPlaces/" + profile.guessedPlaces + "&";

		pipe += "q[]=hset/" + set + "/totalPeople/" + profile.totalPeople + "&";
		pipe += "q[]=hset/" + set + "/guessedPeople/" + profile.guessedPeople + "&";

		pipe += "q[]=hset/" + set + "/totalVariette/" + profile.totalVariette + "&";
		pipe += "q[]=hset/" + set + "/guessedVariette/" + profile.guessedVariette + "&";
		
		// Last command, written without a trailing "&".
		pipe += "q[]=hset/" + set + "/country/" + profile.country;
		
		pipe(pipe, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("Profile save response: "+pCallbackValue);
				if(callback!=null){
					callback.onCallback(pCallbackValue);
				}
			}
		});
	}

	/**
	 * Reads the whole profile_<email> hash. An invalid reply gives the callback null, and
	 * parseProfile can also return null when a numeric field fails to convert.
	 */
	public static void getProfile(String pEmailId, final Callback<Profile> callback) {
		hgetall("profile_"+pEmailId, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				if (Tools.isValidString(pCallbackValue)) {
					JsonValue finalJson = new JsonReader().parse(pCallbackValue);
					Profile profile = parseProfile(finalJson);
					callback.onCallback(profile);
				} else {
					callback.onCallback(null);
				}
			}
		});
	}

	/**
	 * A null map gives null. Only present fields are copied, and facebookId defaults to an empty
	 * string, also when the stored text is "null". Any conversion failure, such as a non-numeric
	 * version or coins value, makes the whole result null.
	 */
	public static Profile parseProfile(JsonValue map) {
		Profile profile;
		if(map==null){
			profile = null;
		}else{
			try {
				profile = new Profile();

				profile.facebookId = "";
				
				if(map.has("name")){
					profile.name = map.getString("name");
				}
				if(map.has("facebookId")){
					profile.facebookId = map.getString("facebookId");
					if("null".equals(profile.facebookId)){
						profile.facebookId = "";
					}
				} else{
					profile.facebookId = "";
				}
				if(map.has("gender")){
					profile.gender = map.getString("gender");
				}
				if(map.has("version")){
					profile.version = Integer.valueOf(map.getString("version"));
				}
				if(map.has("registrationId")){
					profile.registrationId = map.getString("registrationId");
				}
				if(map.has("emailId")){
					profile.emailId = map.getString("emailId");
				}
				if(map.has("lang")){
					profile.lang = map.getString("lang");
				}
				if(map.has("notifications")){
					// Unlike the other fields, notifications is read with getBoolean rather than
					// parsed from a string.
					profile.notifications = map.getBoolean("notifications");
				}
				if(map.has("creationDate")){
					profile.creationDate = Long.valueOf(map.getString("creationDate"));
				}
				if(map.has("avatar")){
					profile.avatar = map.getString("avatar");
				}
				if(map.has("lastLogin")){
					profile.lastLogin = Long.valueOf(map.getString("lastLogin"));
				}
				if(map.has("coins")){
					profile.coins = Integer.valueOf(map.getString("coins"));
				}
				if(map.has("powerUps")){
					profile.powerUps = Integer.valueOf(map.getString("powerUps"));
				}
				if(map.has("totalPlayed")){
					profile.totalPlayed = Integer.valueOf(map.getString("totalPlayed"));
				}
				if(map.has("totalWon")){
					profile.totalWon = Integer.valueOf(map.getString("totalWon"));
				}
				if(map.has("totalTies")){
					profile.totalTies = Integer.valueOf(map.getString("totalTies"));
				}
				if(map.has("country")){
					profile.country = map.getString("country");
				}
				
				if(map.has("totalMovies")){
					profile.totalMovies = Integer.valueOf(map.getString("totalMovies"));
				}
				if(map.has("guessedMovies")){
					profile.guessedMovies = Integer.valueOf(map.getString("guessedMovies"));
				}
				if(map.has("totalMusic")){
					profile.totalMusic = Integer.valueOf(map.getString("totalMusic"));
				}
				if(map.has("guessedMusic")){
					profile.guessedMusic = Integer.valueOf(map.getString("guessedMusic"));
				}
				if(map.has("totalSports")){
					profile.totalSports = Integer.valueOf(map.getString("totalSports"));
				}
				if(map.has("guessedSports")){
					profile.guessedSports = Integer.valueOf(map.getString("guessedSports"));
				}
				if(map.has("totalPlaces")){
					profile.totalPlaces = Integer.valueOf(map.getString("totalPlaces"));
				}
				if(map.has("guessedPlaces")){
					profile.guessedPlaces = Integer.valueOf(map.getString("guessedPlaces"));
				}
				if(map.has("totalPeople")){
					profile.totalPeople = Integer.valueOf(map.getString("totalPeople"));
				}
				if(map.has("guessedPeople")){
					profile.guessedPeople = Integer.valueOf(map.getString("guessedPeople"));
				}
				if(map.has("totalVariette")){
					profile.totalVariette = Integer.valueOf(map.getString("totalVariette"));
				}
				if(map.has("guessedVariette")){
					profile.guessedVariette = Integer.valueOf(map.getString("guessedVariette"));
				}
			} catch (Exception e) {
				profile = null;
			}
		}
		return profile;
	}

	/**
	 * In one pipe, sets ttl_<email> to "1" with a 3600-second (one-hour) expiry and adds the email
	 * to ttl_set, scored by the current time in milliseconds. The optional callback receives null
	 * after any reply.
	 */
	public static void setexTimer(String emailId, final Callback<Object> callback) {
		String pipe = "";
		
		pipe += "q[]=setex/"+"ttl_"+emailId+"/3600/1&";
		pipe += "q[]=zadd/" + "ttl_set/" + System.currentTimeMillis() + "/" + emailId + "&";
		
		LogUtil.i("setexTimer: User "+emailId+" added in ttl_set");
		
		pipe(pipe, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("setexTimer response: "+pCallbackValue);
				if(callback!=null){
					callback.onCallback(null);
				}
			}
		});
	}

}
