package com.belmenia.sdk;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event logged by the app through Carnival.logEvent. The source is the name of an
 * {@link EventSource}, null for the SDK's own source.
 */
class CustomEvent implements Event
{
	private static final char CSV_DELIMITER = ',';

	protected static final String JSON_SOURCE = "source";
	protected static final String JSON_ACTION = "action";
	protected static final String JSON_DATE = "date";

	/**
	 * The tokens are "custom", date in milliseconds, source and action. The action comes last and
	 * the split stops at four tokens, so an action may itself contain commas. A null source is
	 * written as the text "null" and read back as null.
	 */
	public static CustomEvent createEventFromCsv(String csv) throws ParseException
	{
		String[] tokens = csv.split(",", 4);

		if (tokens.length != 4)
			throw new ParseException("Wrong number of tokens. Found <" + tokens.length + "> should be 4", 0);

		if (!"custom".equals(tokens[0]))
			throw new ParseException("First token is not 'custom'", 0);

		try
		{
			return new CustomEvent(TextUtils.isEmpty(tokens[2]) || "null".equals(tokens[2]) ? null : tokens[2],
					tokens[3],
					new Date(Long.parseLong(tokens[1])));
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Date token is not a number: " + tokens[1], 0);
		}
	}

	private String source;
	private String action;
	private Date date;

	public CustomEvent(String source, String action)
	{
		this(source, action, new Date(System.currentTimeMillis()));
	}

	private CustomEvent(String source, String action, Date date)
	{
		this.source = source;
		this.action = action;
		this.date = date;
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
			// As for session events the date is sent in whole seconds. A null source is left out.
			json.put(JSON_ACTION, action);
			json.put(JSON_SOURCE, source);
			json.put(JSON_DATE, date.getTime() / 1000);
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
		builder.append("custom").append(CSV_DELIMITER)
				.append(date.getTime()).append(CSV_DELIMITER)
				.append(source).append(CSV_DELIMITER)
				.append(action);

		return builder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EventType getType()
	{
		return EventType.TYPE_CUSTOM;
	}
}
