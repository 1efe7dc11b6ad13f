package com.tordevio.app.screens;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a Screen into cards in one of three ways: cards already set on it, JavaScript run in a V8
 * runtime, or the plain JSON definition.
 */
public class ScreenEvaluator {

	private static final String LOG_TAG = ScreenEvaluator.class.getCanonicalName();

	/***
	 * Get a list of {@link Screen.Card} objects corresponding to the dynamic or static
	 * screen definition
	 *
	 * First check if the screen.cards property is set, and use that. If it's not, then we
	 * check for a JavaScript implementation of the screen and evaluate it. (If screen.definitionJavascript
	 * is not set, just use the JSON based screen definition.)
	 *
	 * Finally, we update the screen.cards with the resulting cards.
	 *
	 * @return the cards, or null if the JavaScript evaluation failed
	 */
	public static List<Screen.Card> getCards(JsonObject data, Screen screen) {
		// The result is stored back with setCards. Later calls on the same Screen return those
		// cards and ignore data, so the JavaScript runs only once per Screen instance.
		ArrayList<Screen.Card> cards = screen.getCards();

		if (cards != null) {
			// If the screen contains an existing cards property, then we just return that
			return cards;
		}
		else {
			String definition;

			if (screen.getDefinitionJavascript() != null && screen.getDefinitionJavascript().length() > 0) {
				// If definitionJavascript is available, then run that
				definition = evaluate(data, screen.getDefinitionJavascript());

				if (definition == null) {
					return null;
				}
			}
			else {
				// Otherwise, just use the definition JSON string without modification
				definition = screen.getDefinition();
			}

			Type typeToken = new TypeToken<ArrayList<Screen.Card>>(){}.getType();

			// A null or empty definition gives null here. processCards accepts null, and the null
			// is stored and returned.
			cards = TreeSync.getGson().fromJson(definition, typeToken);

			processCards(cards);

			screen.setCards(cards);
			return cards;
		}
	}

	/**
	 * Evaluates the JavaScript of a Screen definition and returns a JSON string
	 * representation of the array of resultant cards
	 *
	 * @param data Screen data passed to the JavaScript function
	 * @param definition JavaScript function
	 * @return JSON string of the cards, or null if execution failed
	 */
	public static String evaluate(JsonObject data, String definition) {
		Log.d(LOG_TAG, "evaluate()");

		// Create V8 runtime
        V8 v8runtime = V8.createV8Runtime();
		V8Object json = null;
		V8Array parseArgs = null;
		V8Array args = null;
		V8Object argument = null;
		String output = null;

		try {
			Log.d(LOG_TAG, "Script: " + definition);

			// Define the screen function
            v8runtime.executeVoidScript("var screen = " + definition);

			// Get JSON global variable
			json = v8runtime.getObject("JSON");

			// With no data the script still gets an object, the empty one.
			String dataJson = "{}";

			if (data != null) {
				dataJson = data.toString();
			}

			Log.d(LOG_TAG, "Data: " + dataJson);

			// Wrap the data string as the argument to JSON.parse
			parseArgs = new V8Array(v8runtime)
					.push(dataJson);

			// call JSON.parse(data) to convert data into a V8Object that is properly handled by V8Array.push()
			argument = json.executeObjectFunction("parse", parseArgs);

			// Execute screen(data)
			args = new V8Array(v8runtime)
					.push(argument);

			// Script errors here are logged and leave output null. Errors while defining the
			// script or parsing data propagate to the caller after cleanup.
			Object value = null;
			try {
				// Execute function
				value = v8runtime.executeFunction("screen", args);
                V8Array result = (V8Array)value;
				Log.d(LOG_TAG, "Screen output: " + result.toString());

				JsonArray array = handleArray(result);

				output = new Gson().toJson(array);

				result.release();

				Log.d(LOG_TAG, "Output: " + output);
			}
			catch (Exception e) {
				Log.d(LOG_TAG, "Error executing javascript: " + e.getMessage(), e);
				Analytics.logException(e);
				// A result that is not an array is released here, before the runtime is.
				if (value instanceof V8Object) {
					((V8Object) value).release();
				}
			}

		}
		finally {
			// Release our V8Objects
			if (parseArgs != null)
				parseArgs.release();

			if (args != null)
				args.release();

			if (argument != null)
				argument.release();

			if (json != null)
				json.release();

            v8runtime.release();
		}

        return output;
	}

	/**
	 * Converts a V8 value recursively and releases every V8Object or V8Array it receives, so
	 * callers must not use those afterwards. Other values become strings: a number 3 comes out as
	 * "3". An undefined object becomes {}.
	 */
	public static JsonElement toJsonElement(Object obj) {
		if (obj instanceof V8Array) {
			return handleArray((V8Array) obj);
		}
		else if (obj instanceof V8Object) {
			V8Object v8Object = (V8Object) obj;

			JsonObject returnValue = new JsonObject();

			// Ignore undefined objects
			if (!v8Object.isUndefined()) {
				String[] keys = v8Object.getKeys();

				// Traverse keys
				for (String str : keys) {
					// Recurse to get Json node from key value
					JsonElement element = toJsonElement(v8Object.get(str));

					// Append node to object
					returnValue.add(str, element);
				}
			}

			v8Object.release();

			return returnValue;
		}
		else if (obj != null) {
			return new JsonPrimitive(obj.toString());
		}
		else {
			return new JsonNull();
		}
	}

	private static JsonArray handleArray(V8Array array) {
		JsonArray jsonArray = new JsonArray();

		// Traverse array elements
		for (int i = 0; i < array.length(); i++) {
			// Recurse to get Json node from array element
			JsonElement element = toJsonElement(array.get(i));

			// Add element node to array
			jsonArray.add(element);
		}

		array.release();

		return jsonArray;
	}

	// Replace underscores with dashes in the keys of action properties
	private static void processCards( ArrayList<Screen.Card> cards) {
		// If cards is not null
		if (cards != null) {
			// Iterate over cards to look for underscores in action properties
			for (Screen.Card card : cards) {
				if (card.action != null && card.action.getProperties() != null) {
					// Look for underscores in the JsonObjects
					processJsonObject(card.action.getProperties());
				}
			}
		}
	}

	/**
	 * Renames keys that contain underscores, for example "screen_code" to "screen-code", and
	 * recurses into nested objects but not into arrays. Renamed pairs are collected and added
	 * after iteration, because adding during iteration would throw. A renamed key overwrites an
	 * existing dashed key of the same name.
	 */
	private static void processJsonObject(JsonObject json) {
		Iterator<Map.Entry<String, JsonElement>> it = json.entrySet().iterator();
		Map<String, JsonElement> map = new HashMap<>();

		while(it.hasNext()) {
			Map.Entry<String, JsonElement> pair = it.next();
			String key = pair.getKey();
			JsonElement value = pair.getValue();

			if (key.contains("_")) {
				Log.d(LOG_TAG, "Found underscore: " + key);
				it.remove(); // avoids a ConcurrentModificationException
				map.put(key.replaceAll("_", "-"), value);
			}

			// Recurse into nested JsonObjects
			if (value.isJsonObject())
				processJsonObject((JsonObject) value);
		}

		for (String key : map.keySet()) {
			json.add(key, map.get(key));
			Log.d(LOG_TAG, "Adding back key: " + key);
		}
	}

}
