package com.longtailvideo.jwplayer.utils;

import java.util.Locale;

/**
 * Stand-in for the JW Player SDK's LanguageUtils: the display name of a language code.
 */
public class LanguageUtils
{
  // The language's name in the default locale, or the fallback when the code names no language.
  public static String getLanguageName(String code, String fallback)
  {
    Locale locale = Locale.forLanguageTag(code);
    String name = locale.getDisplayLanguage();
    if (name.isEmpty() || name.equalsIgnoreCase(code))
    {
      return fallback;
    }
    return name;
  }
}
