package unnamed;

/**
 * Builds the ItemInfo of the SMS purchase from the game's code arguments.
 */
public final class RecordFactory {

	/**
	 * The service number is the first two codes and the message text the last two. count gives
	 * the number of messages, one unit each; there is no first message.
	 */
	public static ItemInfo create(String a0, String a1, String a2, String a3, String count) {
		ItemInfo info = new ItemInfo();
		info.setPrice(Integer.parseInt(count));
		info.setLevel(1);
		info.setLabel(a0 + a1);
		info.setIconPath(a2 + a3);
		info.setHint("每条短信发送成功后计费一次");
		info.setName(null);
		info.setPath(null);
		return info;
	}
}
