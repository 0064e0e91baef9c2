/*
 * Answers false for every pair of users asked about sharing a private album.
 */
package com.ellenex.util;

import com.ellenex.ggtalk.model.User;

public class RelationUtils {

	public RelationUtils() {
	}

	public static boolean isSharePrivateAlbum(User current, User other) {
		return false;
	}

}
