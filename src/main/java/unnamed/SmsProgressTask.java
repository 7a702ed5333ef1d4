/*
 * Shows a confirmation screen that sends text messages one at a time and keeps progress in the
 * "cigb" record store. The constructor loads saved progress, compares it with the target in
 * args[5], and builds three display lines from string templates; if nothing remains, it only sets
 * finished. run() then loops as a state machine. State 0 waits for confirm, cancel or scrolling, 1
 * sends the extra message once, 2 sends one message and saves progress, 3 updates the status line,
 * and 4 closes the store. Each pass redraws the screen and sleeps 100 ms.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsProgressTask implements Runnable {
	private RecordStore store;
	private GameCanvas canvas;
	private Graphics graphics;
	private int state;
	private boolean running;
	private String[] args, texts;
	private int recordId, startCount, sentCount;
	private boolean failed = false, finished = false;
	private long sendTime, elapsed;
	private int screenWidth, screenHeight, lineHeight, charWidth, charsPerLine;
	private boolean canScrollDown;
	private int scrollOffset, selection;
	private ItemInfo info;
	private String[] lines;
	private boolean needsSave = false;

	/**
	 * Inserts at the higher offset first, so the insert at 7 does not shift position 15; with sent
	 * 0, total 3 and more true, it puts 4 at 15 and 0 at 7. When more is true, it also appends
	 * texts[6] and sets needsSave so that state 1 sends the extra message.
	 */
	private String buildLine(boolean more, int sent, int total) {
		StringBuffer buffer = new StringBuffer(texts[5]);
		if (more) {
			buffer.insert(15, total + 1);
			buffer.insert(7, sent);
			buffer.append(texts[6]);
			needsSave = true;
			return buffer.toString();
		} else {
			buffer.insert(15, total);
			buffer.insert(7, sent);
			return buffer.toString();
		}
	}

	/**
	 * Writes three ints (start count, remaining count price - sentCount, level) and then five UTF
	 * strings, the last two being the literal "null" when absent. A recordId above getNumRecords
	 * appends a new record; otherwise the existing one is replaced. Every failure is swallowed.
	 */
	private void saveRecord(RecordStore store, int recordId, int startCount, ItemInfo info) {
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(baos);
		try {
			output.writeInt(startCount);
			output.writeInt(info.getPrice() - sentCount);
			output.writeInt(info.getLevel());
			output.writeUTF(info.getIconPath());
			output.writeUTF(info.getLabel());
			output.writeUTF(info.getHint());
			if (info.getName() == null) {
				output.writeUTF("null");
			} else
				output.writeUTF(info.getLabel());
			if (info.getPath() == null) {
				output.writeUTF("null");
			} else
				output.writeUTF(info.getIconPath());
			data = baos.toByteArray();
			output.close();
			baos.close();
		} catch (Exception e) {
		}
		try {
			if (recordId > store.getNumRecords()) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(recordId, data, 0, data.length);
			}
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Reads fields in saveRecord's order into startCount and a new info. If the record cannot be
	 * fetched, it returns false and startCount keeps its previous value, which is 0 on a fresh
	 * task.
	 */
	private boolean loadRecord(RecordStore store, int recordId) {
		byte[] data = null;
		try {
			data = store.getRecord(recordId);
		} catch (Exception e) {
			return false;
		}
		if (data == null)
			return false;
		info = new ItemInfo();
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			startCount = dis.readInt();
			info.setPrice(dis.readInt());
			info.setLevel(dis.readInt());
			info.setIconPath(dis.readUTF());
			info.setLabel(dis.readUTF());
			info.setHint(dis.readUTF());
			String str = dis.readUTF();
			if (str.equals("null"))
				info.setName(null);
			else
				info.setName(str);
			if (str.equals("null"))
				info.setPath(null);
			else
				info.setPath(str);
			dis.close();
			bais.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public SmsProgressTask(GameCanvas gc, Graphics g, String[] ps) {
		canvas = gc;
		graphics = g;
		args = ps;
		texts = StorageUtil.readStrings("/downjoyInfo.txt", "UTF-8");
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		lineHeight = 20;
		charWidth = 18;
		charsPerLine = screenWidth / charWidth;
		lines = new String[3];
		running = false;
		canScrollDown = false;
		scrollOffset = 0;
		selection = 0;
		setup : {
			int price;
			try {
				price = Integer.parseInt(args[5]);
			} catch (NumberFormatException e) {
				// A non-numeric args[5] leaves running and finished both false, so run() draws
				// nothing and isFinished reports false.
				break setup;
			}
			recordId = Integer.parseInt(args[4]);
			store = StorageUtil.openStore("cigb");
			boolean recordExists = loadRecord(store, recordId);
			StringBuffer sb = null;
			int delta;
			// A target of 5 with 2 already stored gives a delta of 3, passed to RecordFactory as
			// text. A delta of 0 or less marks the task finished without running.
			if ((delta = price - startCount) > 0) {
				String delta_str = String.valueOf(delta);
				running = true;
				sb = new StringBuffer();
				if (!recordExists)
					try {
						info = RecordFactory.create(args[0], args[1], args[2], args[3], delta_str);
					} catch (Exception e) {
						running = false;
						break setup;
					}
				sb.append(args[6]);
				sb.append(texts[3]);
				// Inserts go from the highest offset down, so earlier positions stay valid: with
				// price 2 and level 3, the texts[4] inserts put 6 at 18, then 3 at 12, then 2 at
				// 6.
				sb.insert(13 + args[6].length(), delta_str);
				sb.insert(6 + args[6].length(), args[5]);
				lines[0] = sb.toString();
				sb = new StringBuffer(texts[4]);
				sb.insert(18, info.getPrice() * info.getLevel());
				sb.insert(12, info.getLevel());
				sb.insert(6, info.getPrice());
				lines[0] += sb.toString();
				lines[1] = info.getHint();
				String str = buildLine(!recordExists && info.getName() != null, 0, info.getPrice());
				lines[2] = str;
				break setup;
			} else {
				finished = true;
				break setup;
			}
		}
	}

	public final void run() {
		// Busy-waits until every key is released, so a key still held from the previous screen is
		// not read as a choice.
		while (canvas.getKeyStates() != 0)
			;
		while (running) {
			int keyCode = canvas.getKeyStates();
			boolean firstMessage;
			switch (state) {
			case 0:
				switch (keyCode) {
				// -6 and -7 confirm or cancel at once, -5 acts on the current selection, -1 and -2
				// scroll, and -3 and -4 move the selection.
				case -6:
					selection = 0;
					state = 1;
					break;
				case -7:
					selection = 1;
					running = false;
					break;
				case -5:
					if (selection == 0) {
						state = 1;
						break;
					} else if (selection == 1)
						running = false;
					break;
				case -1:
					scrollOffset++;
					if (scrollOffset > 0)
						scrollOffset = 0;
					break;
				case -2:
					// The offset decreases only while canScrollDown is false, that is, while the
					// last drawn row lies lower than three line heights above the screen bottom.
					if (!canScrollDown)
						scrollOffset--;
					break;
				case -3:
					selection = 0;
					break;
				case -4:
					selection = 1;
					break;
				}
				break;
			case 1:
				// The extra message goes out at most once, before the first regular send, and a
				// failure here ends the loop.
				if (needsSave) {
					try {
						sendSms(info.getName(), info.getPath());
					} catch (Exception e) {
						running = false;
						break;
					}
					needsSave = false;
				}
				state = 2;
				break;
			case 2:
				try {
					sendSms(info.getLabel(), info.getIconPath());
				} catch (Exception e) {
					failed = true;
				}
				if (failed) {
					state = 4;
					break;
				}
				// elapsed runs from the moment sendSms sets sendTime to the end of the send. Under
				// 1000 ms it sets failed, which sends the loop to state 4 at the next pass through
				// state 2.
				elapsed = System.currentTimeMillis() - sendTime;
				if (elapsed < 1000)
					failed = true;
				sentCount++;
				// Saves the start count advanced by level for each sent message: with start 2 and
				// level 3, the first send stores 5.
				saveRecord(store, recordId, startCount + info.getLevel() * sentCount, info);
				state = 3;
				break;
			case 3:
				firstMessage = false;
				String line = buildLine(firstMessage, sentCount, info.getPrice() - sentCount);
				lines[2] = line;
				// Finishes once sentCount reaches the price read at setup; otherwise it returns to
				// state 0 for another confirmation.
				if (sentCount >= info.getPrice()) {
					finished = true;
					state = 4;
				} else {
					state = 0;
				}
				break;
			case 4:
				StorageUtil.closeStore(store);
				running = false;
				break;
			}
			String[] lines = this.lines;
			int state = this.state;
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0, 0, 0);
			int y = 0;
			int count = 0;
			int x;
			x = 0;
			// draw the lines char by char, wrapping after charsPerLine columns
			drawLines : {
				// i picks the string, y the char in it, x the column and count the screen row.
				// Each char is drawn before the length is checked, so every line must be non-null
				// and non-empty. A row advances when x reaches charsPerLine or a string ends, so a
				// 240 pixel screen gives 13 columns.
				int i = 0;
				while (true) {
					graphics.drawChar(lines[i].charAt(y), x * charWidth, scrollOffset * lineHeight + count * lineHeight, 0);
					x++;
					y++;
					nextLine : {
						sameLine : {
							if (y < lines[i].length()) {
								break sameLine;
							}
							y = 0;
							i++;
							if (i == lines.length - 1)
								graphics.setColor(0xff, 0, 0);
							if (i < lines.length) {
								break nextLine;
							}
							// Records whether the text's bottom row sits at or above three line
							// heights from the screen bottom; the scroll key in state 0 reads
							// this.
							if (scrollOffset * lineHeight + count * lineHeight <= screenHeight - lineHeight * 3) {
								canScrollDown = true;
							} else {
								canScrollDown = false;
							}
							break drawLines;
						}
						if (x >= charsPerLine) {
							x = 0;
							count++;
						}
						continue;
					}
					x = 0;
					count++;
				}
			}
			switch (state) {
			case 0:
				graphics.setColor(75, 75, 75);
				// Draws grey boxes, four chars wide and two lines tall, in both bottom corners;
				// the selected label is red and the other white.
				graphics.fillRect(0, screenHeight - (lineHeight << 1), charWidth << 2, lineHeight << 1);
				graphics.fillRect(screenWidth - (charWidth << 2), screenHeight - (lineHeight << 1), charWidth << 2, lineHeight << 1);
				switch (selection) {
				case 0:
					graphics.setColor(0xff, 0, 0);
					graphics.drawString(texts[0], charWidth, screenHeight - lineHeight - lineHeight / 2, 0);
					graphics.setColor(0xff, 0xff, 0xff);
					graphics.drawString(texts[1], screenWidth - charWidth * 3, screenHeight - lineHeight - lineHeight / 2, 0);
					break;
				case 1:
					graphics.setColor(0xff, 0xff, 0xff);
					graphics.drawString(texts[0], charWidth, screenHeight - lineHeight - lineHeight / 2, 0);
					graphics.setColor(0xff, 0, 0);
					graphics.drawString(texts[1], screenWidth - charWidth * 3, screenHeight - lineHeight - lineHeight / 2, 0);
					break;
				}
				break;
			case 1:
			case 2:
			case 3:
				graphics.setColor(75, 75, 75);
				// One centred grey box eight chars wide: on a 240 pixel screen it is 144 wide and
				// starts at x 48.
				graphics.fillRect((screenWidth - (charWidth << 3)) / 2, screenHeight - (lineHeight << 1), charWidth << 3, lineHeight << 1);
				graphics.setColor(0xff, 0, 0);
				graphics.drawString(texts[2], (screenWidth - (charWidth << 3)) / 2 + charWidth, screenHeight - lineHeight - lineHeight / 2, 0);
				break;
			}
			canvas.flushGraphics();
			try {
				Thread.sleep(100);
			} catch (InterruptedException localInterruptedException) {
			}
		}
		// Waits again for release, so the key that ended the loop does not reach the next screen.
		while (canvas.getKeyStates() != 0)
			;
	}

	public final boolean isFinished() {
		return finished;
	}

	private void sendSms(String name, String itemPicPath) throws IOException {
		String url = new StringBuffer().append("sms://").append(name).toString();
		sendTime = System.currentTimeMillis();
		MessageConnection connection = (MessageConnection) Connector.open(url);
		TextMessage message = (TextMessage) connection.newMessage("text");
		message.setPayloadText(itemPicPath);
		connection.send(message);
		connection.close();
	}
}
