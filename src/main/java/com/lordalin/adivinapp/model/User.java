/*
 * Represents a player entry in a list, backed either by a Profile or by a name and a facebook id.
 * Identity follows the profile's email when one is set and the id otherwise, and hashCode() uses
 * the same key so equal users hash alike. Natural order is by name, while getComparator() sorts by
 * tour points or by online status.
 */
package com.lordalin.adivinapp.model;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Comparator;

public class User implements Comparable<User> {
	
	public String id;
	public Profile profile;
	public String facebookId;
	public boolean facebookFriend;
	public TextureRegionDrawable avatarTextureRegion;
	public boolean connected;
	public boolean playing;
	public boolean undercut;
	public boolean gin;
	public boolean bigGin;
	
	public String name;
	public String pictureUrl;
	public int currentPoints;
	public int totalPoints;
	public boolean isFriend;

	public int tourPoints;

	public double weeklyPosition;
	
	/**
	 * Leaves id null, so equals() between two such users without a profile throws.
	 */
	public User(boolean test){}
	
	/**
	 * The no-argument and Profile constructors give every such user the same fixed id, so two
	 * profile-less users made this way compare equal.
	 */
	public User(){
		this.id = "USER_ID";
	}
	
	public User(Profile profile){
		this.id = "USER_ID";
		this.profile = profile;
	}
	
	public User(String name, String facebookId){
		this.name = name;
		this.facebookId = facebookId;
	}
	
	/**
	 * Orders by name and returns 0 when either name is null.
	 */
	public int compareTo(User user) {
		if(name != null && user.name != null){
			return name.compareTo(user.name);
		}
		return 0;
	}

	public String toString(){
		if(profile == null){
			return name;
		}
		return profile.name + "-" + profile.emailId;
	}

	/**
	 * Users with a profile match by email, others by id; a user with a profile never matches one
	 * without.
	 */
	public boolean equals(Object obj) {
		User u = (User)obj;
		if(profile == null){
			return u.profile == null && id.equals(u.id);
		}
		return u.profile != null && profile.emailId.equals(u.profile.emailId);
	}

	public int hashCode() {
		String key = profile == null ? id : profile.emailId;
		return key == null ? 0 : key.hashCode();
	}
	
	public static Comparator<User> getComparator(SortParameter parameter){
		return new UserComparator(parameter);
	}
	
	public static enum SortParameter{
		POINTS, STATUS;
	}
	
	private static class UserComparator implements Comparator<User>{
		
		private SortParameter parameter;
		
		private UserComparator(SortParameter parameter){
			this.parameter = parameter;
		}

		public int compare(User o1, User o2) {
			int result = 0;
			switch (parameter) {
			case POINTS:
				// Descending by tourPoints: 10 against 7 gives 7 - 10 = -3, so the user with 10
				// comes first.
				result = o2.tourPoints - o1.tourPoints;
				break;
			case STATUS:
				// The lower status rank comes first.
				result = statusRank(o1) - statusRank(o2);
				break;
			default:
				break;
			}
			return result;
		}

		/** Playing gives 0, connected gives -1, otherwise 1. */
		private static int statusRank(User u) {
			return u.playing ? 0 : u.connected ? -1 : 1;
		}
	}
}
