/*
 * Text helpers for splitting delimited strings, simple literal replacement, random numbers and
 * light HTML or URL escaping. parseCommaDelimitedList and parseWhitespaceDelimitedList go through
 * parseToStringArray to parseToList, while split delegates to splitWorker, which follows different
 * rules: it collapses adjacent delimiters and never yields empty parts. randInt and
 * getRandomNumber share one static Random. The receipt helpers treat <r>...</r> as a red-highlight
 * marker: one turns it into a font tag, the other strips it.
 */
package com.sk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class StringUtil {
	/**
	 * Shared by randInt and, through it, getRandomNumber.
	 */
	private static Random random = new Random();
	
	public static String getRandomNumber() {
		// Both bounds are inclusive, so the result is always exactly eight digits with no leading
		// zero.
		return String.valueOf(randInt(10000000, 99999999));
	}
	
	/**
	 * A null input gives an empty string. Markers are converted before newlines become <br>, and
	 * none of these patterns contain regex metacharacters, so replaceAll matches them literally.
	 */
	public static String hightlightSpecialReceiptSymbol(String value) {
		if(value != null) {
			value = value.replaceAll("<r>", "<font color=\"red\">");
			value = value.replaceAll("</r>", "</font>");
			value = value.replaceAll("\n", "<br>");
		} else {
			value = "";
		}
		return value;
	}
	
	public static boolean isEmpty(CharSequence str) {
	    return str == null || str.length() == 0;
	}
	public static void main(String[] args) {
		// Prints [1, , 123], showing that the empty field between the two separators is kept.
		System.out.println("parseToList : " + parseToList("1;;123", ";"));
	}
	
	/**
	 * Take a CSV string (comma-delimited text) and turn it into an array.
	 */
	public static String[] parseCommaDelimitedList(String commaDelimitedList){
		// Only the multi-character branch of parseToList trims, so for "," the parts are trimmed
		// here; " a, b" becomes ["a", "b"].
		String[] arr = parseToStringArray(commaDelimitedList, ",");
		for (int i=0;i<arr.length;i++){
			arr[i] = arr[i].trim();
		}
		return arr;
	}
	public static List<String> parseToList(String str, String sep) {
		List<String> list = new ArrayList<String>();
		// A separator longer than one character goes to String.split, which treats it as a regular
		// expression and drops trailing empty strings; the parts are then trimmed.
		if(sep.length() > 1) {
			String[] arr = str.split(sep);
			for(String s: arr) {
				list.add(s.trim());
			}
		} else {
			// With returnDelims true, each separator comes back as its own token. For "1;;123" the
			// tokens are 1 ; ; 123, and the loop yields ["1", "", "123"].
			StringTokenizer tokens = new StringTokenizer(str, sep, true);
	
			while (tokens.hasMoreTokens()) {
				String next = tokens.nextToken();
				if(next.equals(sep)) {
					list.add("");
				} else {
					list.add(next);
					// The token after a value is skipped on the assumption that it is a separator.
					// A trailing separator therefore adds nothing ("a;" gives ["a"]), while a
					// leading one gives an empty first part.
					if(tokens.hasMoreTokens()) {
						tokens.nextToken();
					}
				}
			}
		}
		return list;
	}
	
	public static String[] parseToStringArray(String str, String sep) {
		List<String> list = parseToList(str, sep);
		return list.toArray(new String[0]);
	}
	
	
	/**
	 * Splits the string on the "\t " separator into trimmed parts.
	 */
	public static String[] parseWhitespaceDelimitedList(String whiteSpaceDelimitedList){
		// Since the separator has two characters, the input is cut only where a tab is followed
		// directly by a space, not at single spaces or tabs.
		return parseToStringArray(whiteSpaceDelimitedList, "\t ");
	}
	
	public static int randInt(int min, int max) {
	    // Both ends are inclusive. This needs max >= min and a range small enough that max - min +
	    // 1 stays a positive int.
	    return random.nextInt((max - min) + 1) + min;
	}

	/**
	 * Strips one trailing occurrence only: removeEnd("a.txt.txt", ".txt") gives "a.txt". Null or
	 * empty inputs are returned unchanged.
	 */
	public static String removeEnd(String str, String remove) {
	    if (isEmpty(str) || isEmpty(remove)) {
	        return str;
	    }
	    if (str.endsWith(remove)) {
	        return str.substring(0, str.length() - remove.length());
	    }
	    return str;
	}
	
	public static String removeSpecialReceiptSymbol(String value) {
		// The value must not be null.
		return value.replaceAll("<r>", "").replaceAll("</r>", "");
	}
	
	public static String replace(String sourceString, String searchString, String replacementString)
	{
	  StringBuffer targetString = new StringBuffer();
	  int start = 0;
	  int index = sourceString.indexOf(searchString);
	  final int iLengthSearchString = searchString.length();

	  // Scans left to right with literal matching, resuming after each match so matches never
	  // overlap: replace("a.b.c", ".", "-") gives "a-b-c".
	  while (index != -1)
	  {
	      targetString.append(sourceString.substring(start, index)).append(replacementString);
	      start = index + iLengthSearchString;
	      index = sourceString.indexOf(searchString, start);
	  }
	  targetString.append(sourceString.substring(start, sourceString.length()));

	  return targetString.toString();
	}
	
	public static String[] split(final String str, final String delim)
    {
        return splitWorker(str, delim, -1, false);
    }
	
	/**
	 * A null str gives null and an empty str gives an empty array. A null delim splits on
	 * whitespace, one character is compared directly, and a longer delim matches any one of its
	 * characters. With keepDelim false, runs of delimiters produce no empty parts: split("a,,b",
	 * ",") gives ["a", "b"].
	 */
	private static String[] splitWorker(String str, String delim, int max, boolean keepDelim) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (len == 0) {
            return new String[0];
        }
        List<String> list = new ArrayList<String>();
        // Counts the parts produced so far plus one. When it reaches max, i jumps to len so the
        // current part takes the rest of the string; split passes -1, which never matches.
        int sizePlus1 = 1;
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        if (delim == null) {
            // split on whitespace
            while (i < len) {
                if (Character.isWhitespace(str.charAt(i))) {
                    if (match || keepDelim) {
                        lastMatch = true;
                        // once max parts are reached, the last part takes the rest of the string
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        } else if (delim.length() == 1) {
            final char delimChar = delim.charAt(0);
            // single-character delimiter
            while (i < len) {
                if (str.charAt(i) == delimChar) {
                    if (match || keepDelim) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        } else {
            while (i < len) {
                if (delim.indexOf(str.charAt(i)) >= 0) {
                    if (match || keepDelim) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        }
        // Adds the final part after the last delimiter; lastMatch only matters when keepDelim is
        // set.
        if (match || (keepDelim && lastMatch)) {
            list.add(str.substring(start, i));
        }
        return list.toArray(new String[list.size()]);
    }
	
	/**
	 * The string must not be null. Quotes, ampersands and angle brackets become entities, and
	 * newlines become <br>.
	 */
	public static String stringToHTMLString(String string) {
        StringBuffer sb = new StringBuffer(string.length());
        boolean wasSpace = false;
        for(int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            // Spaces alternate between a plain space and &nbsp; so a run of them survives HTML
            // whitespace collapsing: "a   b" becomes "a &nbsp; b".
            if(c == ' ') {
                if(wasSpace) {
                    sb.append("&nbsp;");
                    wasSpace = false;
                } else {
                    wasSpace = true;
                    sb.append(' ');
                }
            } else if(c == '"') {
                wasSpace = false;
                sb.append("&quot;");
            } else if(c == '&') {
                wasSpace = false;
                sb.append("&amp;");
            } else if(c == '<') {
                wasSpace = false;
                sb.append("&lt;");
            } else if(c == '>') {
                wasSpace = false;
                sb.append("&gt;");
            } else if(c == '\n') {
                wasSpace = false;
                sb.append("<br>");
            } else {
                int ci = 0xffff & c;
                // Code units of 160 and above become decimal entities, so é (233) becomes &#233;.
                if(ci < 160 ) {
                    wasSpace = false;
                    sb.append(c);
                } else {
                    wasSpace = false;
                    sb.append("&#"); sb.append(new Integer(ci).toString()); sb.append(';');
                }
            }
        }
        return sb.toString();
    }
	
	/**
	 * Escapes only the characters listed in the switch and turns a space into +; every other
	 * character, including non-ASCII ones, is copied unchanged, so "a b&c" gives "a+b%26c".
	 */
	public static String urlEncode(String str) { 
		String reallyWorks = ""; 
		for (int i=0; i<str.length(); i++) {
			char c=str.charAt(i);
	        switch(c) { 
	        	case '%': 
	        		reallyWorks=reallyWorks + "%25"; 
	        	break; 
	        	case '&': 
	        		reallyWorks=reallyWorks + "%26"; 
	        	break; 
	        	case '=': 
	        		reallyWorks=reallyWorks + "%3D"; 
	        	break; 
	            case '+': 
	            	reallyWorks=reallyWorks + "%2B"; 
	            break; 
	            case '#': 
	            	reallyWorks=reallyWorks + "%23"; 
	            break; 
	            case '[': 
	            	reallyWorks=reallyWorks + "%5B"; 
	            break; 
	            case ']': 
	            	reallyWorks=reallyWorks + "%5D"; 
	            break; 
	            case '(': 
	            	reallyWorks=reallyWorks + "%28"; 
	            break; 
	            case ')': 
	            	reallyWorks=reallyWorks + "%29"; 
	            break; 
	            case '\n': 
	            	reallyWorks=reallyWorks + "%0A"; 
	            break; 
	            case ' ': 
	            	reallyWorks=reallyWorks + "+"; 
	            break;
	            default: 
	            reallyWorks=reallyWorks +c; 
	        } 
		} 
		
		return reallyWorks; 
	}

}
