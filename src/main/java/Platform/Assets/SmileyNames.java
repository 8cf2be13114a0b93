package Platform.Assets;

/** Names of the smileys, in the order of their characters (the first is 62881) */
public class SmileyNames {
	/**
	 * Index i is the smiley of character 62881 + i, so the order must not change.
	 */
	public static final String[] names = { "smile", "laugh", "wink", "sad", "cry", "angry", "surprise", "tongue", "cool",
			"kiss", "love", "sleep" };
}
