/*
 * Runs a script-driven overlay whose state byte picks the page: 1 is a centred menu, 2 a scrolling
 * note, 3 and 6 a two-second cue, 4 a party role picker, and 5, 8 and -1 a cue box. Scripts open
 * pages through onMessage and pause themselves by passing their bridge to setWaiting(false). Key
 * handling in handleInput, or the timers in paint, later resume them with setWaiting(true). update
 * is empty, so the timed page changes happen in paint. Purchase values live in statics and the
 * config array, and each setter saves that array.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NoteScreen
    extends Widget
    implements TextListener
{
    /**
     * Each branch consumes at most one key flag per call, checked in order, so when two flags are
     * set together only the first matching one acts.
     */
    public final void handleInput() {
        if (state == 1) {
            // The first flag pair moves the selection back and wraps from 0 to the last item; the
            // second pair moves it forward and wraps to 0.
            if (KeyConfig.consumeFlags(8192) || KeyConfig.consumeFlags(8200)) {
                if (selectedIndex != 0) {
                    selectedIndex = (byte) (selectedIndex - 1);
                } else {
                    selectedIndex = (byte) (menuItems.size() - 1);
                }
            } else if (KeyConfig.consumeFlags(16384) || KeyConfig.consumeFlags(16896)) {
                if (selectedIndex < menuItems.size() - 1) {
                    selectedIndex = (byte) (selectedIndex + 1);
                } else {
                    selectedIndex = 0;
                }
            } else if (KeyConfig.consumeFlags(524288)) {
                // Closes the overlay through event 1901 and lets enemies move again.
                parent.onEvent(1901, 0, 0);
                selectedIndex = 0;
                EnemySprite.running = true;
            } else if (KeyConfig.consumeFlags(262144) || KeyConfig.consumeFlags(131136)) {
                // Reloads the menu script, releasing any earlier one first so that only one menu
                // runner is held.
                scrollOffset = 0;
                if (mainMenuScript != null) {
                    ScriptRunner.release(mainMenuScript);
                }

                mainMenuScript = ResourceLoader.loadScript("/gamess/smsmenu.s", this);
                mainMenuScript.start("main");
            }
        } else if (state == 2) {
            switch (menuMode) {
                case 0:
                    if (KeyConfig.consumeFlags(524288)) {
                        // Choices 5, 8 and 6 close the overlay from the note; any other choice
                        // returns to the menu list.
                        if (!selectedValue().equals("5") && !selectedValue().equals("8") && !selectedValue().equals("6")) {
                            state = 1;
                        } else {
                            parent.onEvent(1901, 0, 0);
                            EnemySprite.running = true;
                        }
                    } else if (KeyConfig.consumeFlags(262144)) {
                        noteBridge.setWaiting(true);
                    } else if (KeyConfig.consumeFlags(8192) || KeyConfig.consumeFlags(8200)) {
                        // Moving back stops at offset 0.
                        if (scrollOffset > 0) {
                            scrollOffset = scrollOffset - 1;
                        } else {
                            scrollOffset = 0;
                        }
                    } else if (KeyConfig.consumeFlags(16384) || KeyConfig.consumeFlags(16896)) {
                        // Clamps the offset so the last page ends exactly at the final line (0 for
                        // a note that fits on one page).
                        if (scrollOffset + visibleLines >= lineCount) {
                            scrollOffset = Math.max(lineCount - visibleLines, 0);
                        } else {
                            scrollOffset = scrollOffset + 1;
                        }
                    }
                    break;
                case 1:
                    if (KeyConfig.consumeFlags(524288)) {
                        // Leaving the revive note clears its text, marks noteState 1 and reports
                        // to the fight screen.
                        noteLines.removeAllElements();
                        parent.onEvent(1901, 0, 0);
                        noteState = 1;
                        BeginMidlet.fightScreen.onBattleResult();
                    } else if (KeyConfig.consumeFlags(262144)) {
                        System.out.println("战斗复活");
                        noteBridge.setWaiting(true);
                    } else if (KeyConfig.consumeFlags(8192) || KeyConfig.consumeFlags(8200)) {
                        if (scrollOffset > 0) {
                            scrollOffset = scrollOffset - 1;
                        } else {
                            scrollOffset = 0;
                        }
                    } else if (KeyConfig.consumeFlags(16384) || KeyConfig.consumeFlags(16896)) {
                        if (scrollOffset + visibleLines >= lineCount) {
                            scrollOffset = Math.max(lineCount - visibleLines, 0);
                        } else {
                            scrollOffset = scrollOffset + 1;
                        }
                    }
                    break;
            }
        } else if (state == 3) {
            // The revive note (menuMode 1) has no list value to look at.
            if (menuMode == 0 && (selectedValue().equals("5") || selectedValue().equals("6"))) {
                // Runs on every call while the cue shows, with no key needed.
                EnemySprite.running = true;
            }
        } else if (state == 4) {
            // the role list is the party, the actors in ActorRegistry
            if (KeyConfig.consumeFlags(8192) || KeyConfig.consumeFlags(8200)) {
                // Role selection wraps over the number of actors in ActorRegistry, the same way
                // the menu selection wraps.
                if (selectedRole != 0) {
                    selectedRole = (byte) (selectedRole - 1);
                } else {
                    selectedRole = (byte) (ActorRegistry.actors.size() - 1);
                }
            } else if (KeyConfig.consumeFlags(16384) || KeyConfig.consumeFlags(16896)) {
                if (selectedRole < ActorRegistry.actors.size() - 1) {
                    selectedRole = (byte) (selectedRole + 1);
                } else {
                    selectedRole = 0;
                }
            } else if (KeyConfig.consumeFlags(524288)) {
                state = 1;
            } else if (KeyConfig.consumeFlags(262144)) {
                noteBridge.setWaiting(true);
            }
        } else if (state == 5) {
            // Any call in state 5 resumes the waiting script.
            noteBridge.setWaiting(true);
        } else if (state == 8) {
            if (KeyConfig.consumeFlags(524288)) {
                parent.onEvent(1901, 0, 0);
                EnemySprite.running = true;
            } else if (KeyConfig.consumeFlags(262144)) {
                if (menuValues == null) {
                    menuValues = new Vector();
                }

                // Replaces the value list with a single "8", so getSelect answers 8 while
                // selectedIndex is 0 when the reloaded menu script asks.
                menuValues.removeAllElements();
                menuValues.addElement("8");
                if (mainMenuScript != null) {
                    ScriptRunner.release(mainMenuScript);
                }

                mainMenuScript = ResourceLoader.loadScript("/gamess/smsmenu.s", this);
                mainMenuScript.start("main");
            }
        }
    }

    public final void update() {
    }

    public final void paint(Graphics graphics) {
        if (state == 1) {
            // Centres the list by font height, but each row is drawn 9 pixels taller, so a long
            // list sits lower than the exact centre.
            int top = (GameCanvas.screenHeight - menuItems.size() * graphics.getFont().getHeight()) / 2;

            for (int row = 0; row < menuItems.size(); ++row) {
                int rowHeight = graphics.getFont().getHeight() + 9;
                // Every box has the width of a fixed sample label, so the boxes line up whatever
                // the item text.
                int boxWidth = graphics.getFont().stringWidth("购买双倍经验.....");
                String text = (String) menuItems.elementAt(row);
                painter.paint(graphics, (GameCanvas.screenWidth - boxWidth) / 2, top + row * rowHeight, boxWidth, rowHeight);
                int color = 0;
                int offset = 0;
                if (row == selectedIndex) {
                    // The selected row gets the highlight colour and is shifted one pixel up and
                    // left.
                    offset = 1;
                    color = 14221312;
                }

                graphics.setColor(color);
                graphics.drawString(text, (GameCanvas.screenWidth - graphics.getFont().stringWidth(text)) / 2 - offset,
                    top + row * rowHeight + 5 - offset, 20);
            }
            return;
        } else if (state == 2) {
            int size;
            painter.paint(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            size = noteLines.size();
            // lineCount and visibleLines are recomputed on each paint, and the scroll clamp in
            // handleInput uses the values from the last paint.
            lineCount = size;
            // Leaves four font lines for margins and soft keys; a 208-pixel screen with a 16-pixel
            // font shows 13 - 4 = 9 lines.
            visibleLines = GameCanvas.screenHeight / GameCanvas.fontHeight - 4;
            int first;
            int row;
            int index;
            if (size > visibleLines) {
                first = 0;
                row = 0;

                for (index = scrollOffset; index < visibleLines + scrollOffset; ++index) {
                    graphics.drawString(noteLines.elementAt(index).toString(), 17, 20 + row * (font.getHeight() + 2), 20);
                    ++row;
                }
            } else {
                for (row = 0; row < size; ++row) {
                    graphics.drawString(noteLines.elementAt(row).toString(), 17, 20 + row * (font.getHeight() + 2), 20);
                }
            }

            // The lower marker shows while more lines lie below, and the upper one once the view
            // has scrolled.
            if (size > visibleLines && scrollOffset != lineCount - visibleLines) {
                GameUtils.drawLineSegments(graphics, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 4, GameCanvas.screenWidth / 2 - 4,
                    GameCanvas.screenHeight - 10, GameCanvas.screenWidth / 2 + 4, GameCanvas.screenHeight - 10);
            }

            if (size > visibleLines && scrollOffset != 0) {
                GameUtils.drawLineSegments(graphics, GameCanvas.screenWidth / 2, 4, GameCanvas.screenWidth / 2 - 4, 10,
                    GameCanvas.screenWidth / 2 + 4, 10);
            }

            // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, putting the two labels in the
            // bottom corners.
            graphics.drawString("确定", 5, GameCanvas.screenHeight - 6, 36);
            graphics.drawString("返回", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 6, 40);
            return;
        } else if (state == 3) {
            // The first paint in this state starts the clock; the cue shows for 2000 ms and
            // waitFirst is then reset for the next timed page.
            if (waitFirst) {
                waitFirst = false;
                waitStart = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - waitStart < 2000L) {
                paintNoteLines(graphics);
                return;
            }

            waitFirst = true;

            if (menuMode == 0) {
                // Resumes the script, then closes for choices 5, 8 and 6 and clears both lists, or
                // returns to the menu for any other choice.
                noteBridge.setWaiting(true);
                if (selectedValue().equals("5") || selectedValue().equals("8") || selectedValue().equals("6")) {
                    parent.onEvent(1901, 0, 0);
                    menuItems.removeAllElements();
                    menuValues.removeAllElements();
                    return;
                }

                state = 1;
                return;
            }

            if (menuMode == 1) {
                // Back to the note page; lineCount still points at the first cue line added by
                // showNote.
                state = 2;

                // drop the cue lines appended after the note text
                for (int index = lineCount; index < noteLines.size(); noteLines.removeElementAt(index)) {
                }

                return;
            }
        } else {
            int top;
            int row;
            if (state == 4) {
                // the role list is the party, one row per role name
                top = (GameCanvas.screenHeight - ActorRegistry.actors.size() * graphics.getFont().getHeight()) / 2;

                for (row = 0; row < ActorRegistry.actors.size(); ++row) {
                    int rowHeight = graphics.getFont().getHeight() + 6;
                    int boxWidth = graphics.getFont().stringWidth("购买双倍");
                    painter.paint(graphics, (GameCanvas.screenWidth - boxWidth) / 2, top + row * rowHeight, boxWidth, rowHeight);
                    int color = 0;
                    if (row == selectedRole) {
                        color = 14221312;
                    }

                    graphics.setColor(color);
                    String label = ActorRegistry.getActor(row).getLabel();
                    graphics.drawString(label, (GameCanvas.screenWidth - graphics.getFont().stringWidth(label)) / 2,
                        top + row * rowHeight + 2, 20);
                }

                return;
            } else if (state != 5 && state != -1) {
                if (state == 6) {
                    if (waitFirst) {
                        waitFirst = false;
                        waitStart = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - waitStart < 2000L) {
                        paintNoteLines(graphics);
                        return;
                    }

                    // After two seconds the page moves to -100, which paint does not draw, and the
                    // script resumes.
                    state = -100;
                    waitFirst = true;
                    noteBridge.setWaiting(true);
                } else if (state == 8) {
                    paintNoteLines(graphics);
                    return;
                }
            } else {
                // States 5 and -1 draw the cue box; -1 is set while a message is being sent.
                paintNoteLines(graphics);
            }
        }

    }

    /**
     * Keeps menuItems and menuValues parallel; the value is stored as a decimal string, so
     * addMenuItem(5, text) yields "5", the string the close checks compare against and getSelect
     * parses back.
     */
    public final void addMenuItem(int value, String text) {
        if (menuItems == null) {
            menuItems = new Vector();
        }

        if (menuValues == null) {
            menuValues = new Vector();
        }

        menuItems.addElement(text);
        menuValues.addElement(Integer.toString(value));
    }

    public static void setPainter(BorderPainter borderPainter) {
        painter = borderPainter;
    }

    /**
     * Handlers read the bridge arguments last-written first.
     */
    public final void onMessage(DataReader bridge, String messageType) {
        System.out.println("NoteDraw:" + messageType);
        // Answers with the selected item's value parsed back to an int.
        if (messageType.equals("getSelect")) {
            bridge.replyInt(Integer.parseInt(selectedValue().toString()));
        } else if (messageType.equals("setNoteString")) {
            // The first int read is discarded; the next one is the cue.
            bridge.readInt();
            int noteCue = bridge.readInt();
            setNoteCue((byte) noteCue);
            String text = bridge.readString();
            if (noteLines == null) {
                noteLines = new Vector();
            }

            noteLines.removeAllElements();
            scrollOffset = 0;
            // Wraps at 35 pixels less than the screen width for every line, so a 240-pixel screen
            // gives 205.
            wrapText(text, font, GameCanvas.screenWidth - 35, GameCanvas.screenWidth - 35, noteLines);
            state = 2;
            noteBridge = bridge;
            // The script stays paused until a key in state 2 calls setWaiting(true).
            bridge.setWaiting(false);
        } else if (!messageType.equals("getRole")) {
            if (messageType.equals("toNoteCue")) {
                String text = bridge.readString();
                int cueState = bridge.readInt();
                // The script writes the int before the string.
                showNote((byte) cueState, text);
                noteBridge = bridge;
                bridge.setWaiting(false);
            } else if (messageType.equals("sendSMS")) {
                smsText = bridge.readString();
                smsUrl = "sms://" + bridge.readString();
                // State -1 keeps the cue box on screen while a background SmsSender sends; the
                // sender replies with the result and resumes the script.
                state = -1;
                noteBridge = bridge;
                bridge.setWaiting(false);
                System.out.println("地址：" + smsUrl);
                Runnable sender = new SmsSender(this, smsUrl, smsText);
                Thread sending = new Thread(sender);
                sending.start();
            } else if (messageType.equals("setExpMultiple")) {
                System.out.println("setExpMultiple");
                expMultiple = bridge.readInt();
                // Each purchase setter keeps a static for the getters and a byte copy in config,
                // then saves the whole array.
                config[0] = (byte) expMultiple;
                SaveManager.storeBuyRecord(config);
            } else if (messageType.equals("setMoneyMultiple")) {
                moneyMultiple = bridge.readInt();
                config[1] = (byte) moneyMultiple;
                SaveManager.storeBuyRecord(config);
            } else if (messageType.equals("setCanFly")) {
                canFly = bridge.readInt();
                config[2] = (byte) canFly;
                SaveManager.storeBuyRecord(config);
            } else if (messageType.equals("getCanFly")) {
                bridge.replyInt(canFly);
            } else if (messageType.equals("setNoteNum")) {
                noteNum = (byte) bridge.readInt();
                System.out.println("NoteDraw.tiaoshu = " + noteNum);
                config[3] = noteNum;
                SaveManager.storeBuyRecord(config);
            } else if (messageType.equals("getExpMultiple")) {
                bridge.replyInt(expMultiple);
            } else if (messageType.equals("getMoneyMultiple")) {
                bridge.replyInt(moneyMultiple);
            } else if (messageType.equals("getCanFly")) {
                bridge.replyInt(canFly);
            } else if (messageType.equals("setNoteState")) {
                noteState = (byte) bridge.readInt();
                // noteState 2 clears the note and closes the overlay.
                if (noteState == 2) {
                    noteLines.removeAllElements();
                    parent.onEvent(1901, 0, 0);
                }

                // A note opened before any fight has no fight screen to report to.
                if (BeginMidlet.fightScreen != null) {
                    BeginMidlet.fightScreen.onBattleResult();
                }
            } else if (messageType.equals("getSelectRole")) {
                bridge.replyInt(selectedRole);
            } else if (messageType.equals("getNoteNum")) {
                bridge.replyInt(noteNum);
            } else if (messageType.equals("loadMain")) {
                if (mainMenuScript != null) {
                    ScriptRunner.release(mainMenuScript);
                }

                mainMenuScript = ResourceLoader.loadScript("/gamess/smsmenu.s", this);
                mainMenuScript.start("main");
            } else if (messageType.equals("openGateAndSave")) {
                config[5] = 1;
                gateOpen = config[5];
                SaveManager.storeBuyRecord(config);
            } else if (messageType.equals("getGate")) {
                bridge.replyInt(gateOpen);
            } else if (messageType.equals("initNoteState")) {
                selectedIndex = 0;
            } else if (messageType.equals("getSendAllNum")) {
                bridge.replyInt(sendAllNum);
            }
        }

    }

    /**
     * Throws if selectedIndex is at or past the end of menuValues; callers compare the result with
     * equals against value strings.
     */
    private Object selectedValue() {
        System.out.print(menuValues.elementAt(selectedIndex).toString());
        return menuValues.elementAt(selectedIndex);
    }

    // splits text into lines of the given pixel widths; "/n" forces a line break
    public static void wrapText(String text, Font font, int firstWidth, int lineWidth, Vector lines) {
        // Appends to lines without clearing it, so callers clear it first or use the appending on
        // purpose, as showNote does.
        int start = 0;
        int width = 0;
        // The text is trimmed first. The remainder is always added at the end, so empty text still
        // yields one empty line.
        char[] chars = text.trim().toCharArray();
        int limit = firstWidth;

        for (int i = 0; i < chars.length; ++i) {
            char ch = chars[i];
            width += font.charWidth(ch);

            // The "/" and "n" of a break marker are left out of both lines. The loop's ++i then
            // measures the next line's first character.
            if (i > 0 && ch == 'n' && chars[i - 1] == '/') {
                lines.addElement(new String(chars, start, i - start - 1));
                start = i + 1;
                width = 0;
                limit = lineWidth;
                i = start - 1;
            } else if (width >= limit && i > 0) {
                // Steps back so the overflowing character starts the next line and is measured
                // again. With a 20-pixel limit and 6-pixel characters, "abcd" reaches 24 at d,
                // emits "abc" and starts again at d.
                --i;
                System.out.println("i = " + i);
                lines.addElement(new String(chars, start, i - start + 1));
                start = i + 1;
                width = 0;
                // Only the first line uses firstWidth; every later line uses lineWidth.
                limit = lineWidth;
            }
        }

        lines.addElement(new String(chars, start, chars.length - start));
    }

    public static byte getNoteState() {
        return noteState;
    }

    /**
     * Draws only the lines from lineCount on, centred in a box half the screen wide. showNote sets
     * lineCount to the first cue line, so only the cue is drawn.
     */
    private void paintNoteLines(Graphics graphics) {
        byte color = 0;
        // The count covers only the cue lines, from lineCount up to the end of noteLines.
        int count = noteLines.size() - lineCount;
        int fontHeight = graphics.getFont().getHeight();
        int height = fontHeight * count;
        int top = (GameCanvas.screenHeight - height) / 2;
        // The box is drawn a few pixels larger than the text on each side, starting at a quarter
        // of the screen width.
        painter.paint(graphics, GameCanvas.screenWidth / 4 - 4, top - 3, GameCanvas.screenWidth / 2 + 6, height + 8);
        graphics.setColor(color);
        int row = 0;

        for (int index = lineCount; index < noteLines.size(); ++index) {
            graphics.drawString(noteLines.elementAt(index).toString(), GameCanvas.screenWidth / 4, top + graphics.getFont().getHeight() * row, 20);
            ++row;
        }

    }

    /**
     * Appends the cue after the note text and points lineCount at it, so paintNoteLines draws the
     * cue alone and state 3 in menuMode 1 can drop it to go back to the note. In menuMode 0 the
     * old lines are dropped first. The wrap width of half the screen matches the box.
     */
    public final void showNote(byte newState, String text) {
        if (menuMode == 0) {
            noteLines.removeAllElements();
        }
        lineCount = noteLines.size();
        wrapText(text, font, GameCanvas.screenWidth / 2, GameCanvas.screenWidth / 2, noteLines);
        state = newState;
    }

    public final void setNoteCue(byte cue) {
        noteCue = cue;
    }

    public NoteScreen() {
        // The screen opens on the menu list.
        state = 1;
    }

    public static boolean enabled = false;
    /**
     * 0 for the normal menu flow, 1 for the revive note used after a fight.
     */
    public byte menuMode = 0;
    /**
     * Static and read through getNoteState; set to 1 when the revive note closes, or by scripts
     * through setNoteState.
     */
    private static byte noteState = 0;
    private static BorderPainter painter;
    public Vector menuItems = new Vector();
    public Vector menuValues = new Vector();
    private byte selectedIndex = 0;
    private byte selectedRole = 0;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static byte noteCue;
    public static byte noteNum = 0;
    public static byte sendAllNum = 0;
    /**
     * Static so that SmsSender can reply to and resume the script that asked for the message.
     */
    public static DataReader noteBridge;
    /**
     * Timer for the two-second pages 3 and 6: set to false when a page's wait starts and back to
     * true when it ends.
     */
    private boolean waitFirst = true;
    private long waitStart;
    public byte state;
    public Vector noteLines = new Vector();
    /**
     * In state 2 this is the number of note lines, set by paint; after showNote it is the index of
     * the first cue line.
     */
    private int lineCount;
    /**
     * Slots 0, 1, 2, 3 and 5 hold the exp multiple, money multiple, fly flag, note count and gate
     * flag. Every setter saves the array through SaveManager.storeBuyRecord.
     */
    public static byte[] config = new byte[]{
        (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 20, (byte) 0, (byte) 0
    };
    public static int expMultiple = 1;
    public static int moneyMultiple = 1;
    public static int canFly = 0;
    public static int gateOpen = 0;

    public int scrollOffset = 0;
    /**
     * Lines that fit on one note page; computed in paint.
     */
    private int visibleLines;

    /**
     * Static, so only one menu script runner exists across instances; it is released before each
     * reload.
     */
    private static DataReader mainMenuScript;
    private static String smsUrl;
    private static String smsText;
    private byte unused = 0;
}
