/*
 * Both lookups ignore their id and always return null.
 */
package gw.api.database;

public class Queries {
	public static <T> T findByIdOrPublicId(long id) {
		return null;
	}

	public static <T> T findByIdOrPublicId(String id) {
		return null;
	}
}
