/*
 * Describes one volunteer: user id, name, avatar, language and language list, counts of
 * translations, panels and bubbles, and a role. Only the role has a setter; the other fields are
 * read-only here and default to 0 or null. Four role constants are defined, but setRole stores any
 * string without checking it against them.
 */
package com.ralvavan.dp.reader.model.json.volunteers;

import com.ralvavan.framework.utils.HashcodeUtils;

import java.util.List;

public class Volunteer {

	final public static String MANAGER = "MANAGER";
	final public static String MODERATOR = "MODERATOR";
	final public static String MEMBER = "MEMBER";
	final public static String NON_TEAM = "NON_TEAM";

	private int user_id;
	private String name;
	private String avatar;
	private String language;
	private List<String> languages;
	private int nb_translation;
	private int nb_panel;
	private int nb_bubble;
	private String _role;

	public int getUserId() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLanguage() {
		return language;
	}

	public List<String> getLanguageList() {
		return languages;
	}

	public int getNbTranslation() {
		return nb_translation;
	}

	public int getNbPanel() {
		return nb_panel;
	}

	public int getNbBubble() {
		return nb_bubble;
	}

	public String getRole() {
		return this._role;
	}

	public void setRole(String role) {
		this._role = role;
	}

	/**
	 * hashCode depends only on user_id, yet equals is not overridden, so two instances with the
	 * same id hash alike but remain unequal in hash-based collections.
	 */
	@Override public int hashCode() {  return HashcodeUtils.hashcode(user_id); }
}
