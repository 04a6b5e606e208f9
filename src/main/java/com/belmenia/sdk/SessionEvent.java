/*
 * Models one session analytics event (a code, a timestamp, an optional numeric value, and message,
 * notification and session identifiers) and turns it into JSON for sending or into a one-line CSV
 * record for storage. toCsv and createEventFromCsv form a round trip. toCsv writes seven
 * comma-separated fields that begin with "session" and writes null fields as the text "null".
 * createEventFromCsv checks that shape and maps "null" or empty tokens back to defaults. Equality
 * and hashing are built from the same fields that are serialized.
 */
package com.belmenia.sdk;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SessionEvent implements Event
{
	public static final String EVENT_SESSION_END = "1000";
	public static final String EVENT_SESSION_START = "1100";
	public static final String EVENT_IN_APP_TAP = "2003";

	private static final char CSV_DELIMITER = ',';

	protected static final String JSON_CODE = "code";
	protected static final String JSON_DATE = "date";
	protected static final String JSON_VALUE = "value";
	protected static final String JSON_MESSAGE_ID = "message_id";
	protected static final String JSON_NOTIFICATION_ID = "notification_id";
	protected static final String JSON_SESSION_HASH = "session_hash";

	/**
	 * Treats both an empty token and the literal text "null" as absent, because toCsv appends null
	 * fields through StringBuilder, which writes them as "null".
	 */
	private static boolean tokenIsEmpty(String token)
	{
		return TextUtils.isEmpty(token) || "null".equals(token);
	}

	public static SessionEvent createEventFromCsv(String csv) throws ParseException
	{
		// String.split drops trailing empty strings, so a record ending in blank fields yields
		// fewer than seven tokens and fails the count check; toCsv avoids this by writing nulls as
		// "null".
		String[] tokens = csv.split(",");

		if (tokens.length != 7)
			throw new ParseException("Wrong number of tokens. Found <" + tokens.length + "> should be 7", 0);

		if (!"session".equals(tokens[0]))
			throw new ParseException("First token is not 'session'", 0);

		// Token order matches toCsv: code, epoch-millisecond date, value, message id, notification
		// id, session hash. A missing date becomes the parse time and a missing value becomes 0,
		// so an event written with a null value reads back with 0. A non-numeric date or value
		// token throws NumberFormatException from Long.valueOf rather than ParseException.
		return new SessionEvent(tokenIsEmpty(tokens[1]) ? null : tokens[1],
				tokenIsEmpty(tokens[2]) ? new Date() : new Date(Long.valueOf(tokens[2])), // date
				tokenIsEmpty(tokens[3]) ? 0L : Long.valueOf(tokens[3]), // sess duration
				tokenIsEmpty(tokens[4]) ? null : tokens[4], // message id
				tokenIsEmpty(tokens[5]) ? null : tokens[5], // notification id
				tokenIsEmpty(tokens[6]) ? null : tokens[6]);
	}

	private String code;
	private Date date;
	private Long value;
	private String messageId;
	private String notificationId;
	private String sessionHash;

	public SessionEvent(String code)
	{
		this(code, null);
	}

	/**
	 * Stamps the event with the current time; a null value leaves the field null, so toJson leaves
	 * out the value key.
	 */
	public SessionEvent(String code, Long value)
	{
		this.code = code;
		this.date = new Date(System.currentTimeMillis());

		if (value != null)
			this.value = value;
	}

	/**
	 * Used by createEventFromCsv to restore every field, including the stored date, without
	 * stamping a new time.
	 */
	private SessionEvent(String code, Date date, Long value, String messageId, String notificationId, String sessionHash)
	{
		this.code = code;
		this.date = date;
		this.value = value;
		this.messageId = messageId;
		this.notificationId = notificationId;
		this.sessionHash = sessionHash;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put(JSON_CODE, code);
			// The date is sent in whole seconds, e.g. a getTime of 1234567 ms becomes 1234, while
			// toCsv keeps full milliseconds.
			json.put(JSON_DATE, date.getTime() / 1000);
			json.put(JSON_SESSION_HASH, sessionHash);

			if (value != null)
				json.put(JSON_VALUE, value);
			
			// In org.json, putting a null value removes the key, so a null message id,
			// notification id or session hash leaves that key out of the JSON.
			json.put(JSON_MESSAGE_ID, messageId);
			json.put(JSON_NOTIFICATION_ID, notificationId);
			
		}

		catch (JSONException e)
		{
			// no-op
		}

		return json;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toCsv()
	{
		StringBuilder builder = new StringBuilder();
		// Fields are not escaped, so the round trip through createEventFromCsv holds only while no
		// field contains a comma.
		builder.append("session").append(CSV_DELIMITER)
				.append(code).append(CSV_DELIMITER)
				.append(date.getTime()).append(CSV_DELIMITER)
				.append(value).append(CSV_DELIMITER)
				.append(messageId).append(CSV_DELIMITER)
				.append(notificationId).append(CSV_DELIMITER)
				.append(sessionHash);

		return builder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EventType getType()
	{
		return EventType.TYPE_SESSION;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return toJson().toString();
	}

	/**
	 * @return the code
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * @param code
	 *        the code to set
	 */
	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * @return the date
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * @param date
	 *        the date to set
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}

	public Long getValue()
	{
		return value;
	}

	public void setValue(Long value)
	{
		this.value = value;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public String getNotificationId()
	{
		return notificationId;
	}

	public void setNotificationId(String notificationId)
	{
		this.notificationId = notificationId;
	}
	
	public String getSessionHash()
	{
		return sessionHash;
	}

	public void setSessionHash(String sessionHash)
	{
		this.sessionHash = sessionHash;
	}

	@Override
	public boolean equals(Object o)
	{
		// Two events count as equal whenever their hash codes match, so equality depends entirely
		// on hashCode below.
		if (o != null && o instanceof SessionEvent)
		{
			return o == this || this.hashCode() == o.hashCode();
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Starts from 348 and folds in each field with multiplier 29 in a fixed order; null fields
		// add 0, and int overflow simply wraps.
		int result = 29 * 12;

		result = result + (code == null ? 0 : code.hashCode());
		result = result * 29 + (messageId == null ? 0 : messageId.hashCode());
		result = result * 29 + (notificationId == null ? 0 : notificationId.hashCode());
		result = result * 29 + (sessionHash == null ? 0 : sessionHash.hashCode());
		result = result * 29 + (date == null ? 0 : date.hashCode());
		result = result * 29 + (value != null ? value.hashCode() : 0);

		return result;
	}
}
