package com.calbedor.userinfo.types;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * The forum's registration form: its formhash, the (randomised) names of its fields, the URLs that
 * check a value (the value is appended) and the session cookies.
 */
public class PreRegisterInfo {
	public static class Field {
		public String name;
		public String name1;
		public String checkAbsUrl;
		public String seccodehash;
	}

	public String formhash;
	public List<Cookie> cookie;
	public Field username = new Field();
	public Field password = new Field();
	public Field email = new Field();
	public Field seccode = new Field();
}
