package com.eltanix.host;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine's side of JNI: every native method of the project, played by a
 * Robolectric shadow, records its call here with its arguments, in the order the calls arrive.
 */
public final class EngineLog
{
	public static final class Call
	{
		public final String name;
		public final Object[] args;
		
		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}
		
		@Override
		public String toString()
		{
			String text = describe(args);
			return name + "(" + text.substring(1, text.length() - 1) + ")";
		}
	}
	
	/**
	 * Arrays element by element; an object without its own toString by its getters' values.
	 */
	static String describe(Object arg)
	{
		if (arg instanceof Object[])
		{
			List<String> items = new ArrayList<String>();
			for (Object item : (Object[])arg) items.add(describe(item));
			return items.toString();
		}
		if (arg == null || arg.getClass().isArray()) return Arrays.deepToString(new Object[] { arg }).replaceAll("^\\[|\\]$", "");
		try
		{
			if (arg.getClass().getMethod("toString").getDeclaringClass() != Object.class) return arg.toString();
			StringBuilder text = new StringBuilder(arg.getClass().getSimpleName()).append("{");
			for (Method getter : arg.getClass().getMethods())
			{
				if (getter.getName().startsWith("get") && getter.getParameterTypes().length == 0 && getter.getDeclaringClass() != Object.class)
				{
					text.append(getter.getName().substring(3)).append("=").append(describe(getter.invoke(arg))).append(" ");
				}
			}
			return text.toString().trim() + "}";
		}
		catch (Exception e)
		{
			return arg.toString();
		}
	}
	
	private static final List<Call> m_calls = new ArrayList<Call>();
	
	public static synchronized void record(String name, Object... args)
	{
		m_calls.add(new Call(name, args));
	}
	
	public static synchronized List<Call> calls()
	{
		return new ArrayList<Call>(m_calls);
	}
	
	/**
	 * @return the calls of one native method, oldest first.
	 */
	public static synchronized List<Call> calls(String name)
	{
		List<Call> found = new ArrayList<Call>();
		for (Call call : m_calls)
		{
			if (call.name.equals(name)) found.add(call);
		}
		return found;
	}
	
	/**
	 * @return the names of the calls in order, a run of the same call kept once.
	 */
	public static synchronized List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (Call call : m_calls)
		{
			if (names.isEmpty() || !names.get(names.size() - 1).equals(call.name)) names.add(call.name);
		}
		return names;
	}
	
	public static synchronized void clear()
	{
		m_calls.clear();
	}
	
	/**
	 * Prints the log, a run of the same call on one line with its count.
	 */
	public static synchronized void print()
	{
		for (int i = 0; i < m_calls.size(); )
		{
			int run = 1;
			while (i + run < m_calls.size() && m_calls.get(i + run).toString().equals(m_calls.get(i).toString())) run++;
			System.out.println("engine <- " + m_calls.get(i) + (run > 1 ? " x" + run : ""));
			i += run;
		}
	}
}
