/*
 * Runs a main menu and its related screens (an info text box, an exit prompt, a logo page with two
 * exit choices, and a music on/off toggle), all driven by a script bridge. sendCommand loads the
 * script lazily and starts a command on it, and the script calls back into onMessage. onMessage
 * stores text, colours, menu labels and the background path, switches state, answers getSelect and
 * getState, resets game-wide data on initGame, and sends a text message on sendSMS. paint and
 * handleInput each branch on state, and confirming a menu item sends main back to the script.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Commands from the bridge arrive in onMessage; paint and handleInput switch on state. reset sets
 * state 0, which no case handles, so nothing is drawn and input is ignored until setState.
 */
public final class MenuScreen extends Widget implements TextListener {

    /**
     * Holds one of the STATE_* values, or 0 after reset; the script can assign it directly through
     * setState, so the numbers it sends must match the constants declared below.
     */
    public int state;
    private String[] menuItems;
    /**
     * Index into menuItems shown on the main screen; with four items, moving past index 3 wraps to
     * 0 and moving back from 0 wraps to 3.
     */
    public int selectedIndex;
    private String backgroundPath;
    /**
     * Created by the first sendCommand and cleared by reset, so the script is loaded again the
     * next time a command is sent.
     */
    public DataReader bridge;
    private String smsText;
    private String smsAddress;
    public static String moreMenuText;
    private String text;
    private int listHeight;
    /**
     * Zero or negative: the number of text lines the info text is shifted upward.
     */
    private int scrollOffset;
    private boolean canScrollDown;
    /**
     * Info screen colour channels, white text on black until setText supplies new values.
     */
    private int bgRed = 0x00;
    private int bgGreen = 0x00;
    private int bgBlue = 0x00;
    private int textRed = 0xff;
    private int textGreen = 0xff;
    private int textBlue = 0xff;
    /**
     * Loaded on first paint from backgroundPath and cached; reset clears it so it is loaded again.
     */
    private Image menuBackground;
    private Image logoImage = null;

    /**
     * Read by sendCommand when the bridge is created, so the value in place when the constructor
     * runs is the one used.
     */
    public static String bridgeName;
    private DataReader replyReader;
    /**
     * Outcome of the last sendSMS, returned to the script by getSendResult; false until a send
     * succeeds.
     */
    private boolean smsSent;

    public MenuScreen() {
        this.sendCommand("init");
        this.menuItems = new String[]{"new ", "old", "about", "eixt"};
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            case STATE_MAIN:
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (this.backgroundPath != null) {
                    if (this.menuBackground == null) {
                        this.menuBackground = ResourceLoader.loadImage(this.backgroundPath);
                    }
                    g.drawImage(this.menuBackground, 0, 0, 0);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                g.setColor(0xffff00);
                if (this.menuItems != null) {
                    // Only the selected label is drawn, centred horizontally and 10 pixels above
                    // the bottom edge.
                    GameUtils.drawOutlinedString(g, this.menuItems[this.selectedIndex], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 10, Graphics.HCENTER | Graphics.BOTTOM, 0xf2e204, 0);
                }
                break;
            case STATE_INFO:
                g.setColor(bgRed, bgGreen, bgBlue);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Text starts 20 pixels down and rises one line height per step of scrollOffset;
                // with fontHeight 12 and scrollOffset -2, y = 20 - 26 = -6, so the first two lines
                // fall above the clip.
                int y = 20 + scrollOffset * (GameCanvas.fontHeight + 1);
                listHeight = GameCanvas.screenHeight - 20 - 20;
                // Leaves 20 pixels at top and bottom; screenHeight 208 with fontHeight 12 gives
                // listHeight 168 and 168 / 13 = 12 lines per page.
                int linesPerPage = listHeight / (GameCanvas.fontHeight + 1);
                // 文本框背景：位置(10,15)，大小(screenWidth - 20, listHeight + 10)
                ResourceLoader.painter.paint(g, 10, 15, GameCanvas.screenWidth - 20, listHeight + 10);
                // Up and down arrowheads at the right edge, with the scroll track drawn between
                // them.
                g.fillTriangle(GameCanvas.screenWidth - 20, 20, GameCanvas.screenWidth - 25, 25, GameCanvas.screenWidth - 15, 25);
                g.fillTriangle(GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, GameCanvas.screenWidth - 25, GameCanvas.screenHeight - 20 - 5, GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 20 - 5);
                g.fillRect(GameCanvas.screenWidth - 24, 30, 8, listHeight - 20);

                // Clip to the list area so text scrolled outside it is hidden; drawWrappedText sets
                // the clip back to the whole screen, so "返回" below is not cut off.
                g.setClip(0, 20, GameCanvas.screenWidth, listHeight);
                g.setColor(textRed, textGreen, textBlue);
                GameUtils.drawWrappedText(g, this.text, 15, y, GameCanvas.screenWidth - 40, 20);
                g.setColor(0x00ff00);
                // Number of lines that do not fit on one page, taken as 0 when the text is shorter
                // than a page.
                int scrollCount = GameUtils.lineCount - linesPerPage;
                if (scrollCount < 0) {
                    scrollCount = 0;
                }
                // The track is split into scrollCount + 1 thumb positions; 20 lines at 12 per page
                // give scrollCount 8 and th = 148 / 9 = 16, and scrollOffset -3 puts the thumb at
                // 30 + 48 = 78.
                int th = (listHeight - 20) / (scrollCount + 1);
                g.fillRect(GameCanvas.screenWidth - 24, 30 + (-scrollOffset * th), 8, th + 1);
                // canScrollDown is true while lines remain below the visible area; handleInput
                // scrolls further only while it is set.
                if ((GameUtils.lineCount + scrollOffset) * (GameCanvas.fontHeight + 1) > (GameCanvas.fontHeight + 1) * linesPerPage) {
                    canScrollDown = true;
                } else {
                    canScrollDown = false;
                }
                g.setColor(0xffffff);
                g.drawString("返回", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case STATE_MORE:

                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0xffffff);
                if (logoImage == null) {
                    try {
                        // Loaded once and kept until reset clears it.
                        logoImage = Image.createImage("/logo_5.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                g.drawImage(logoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

                int lineY = GameCanvas.screenHeight / 2 - 20;
                g.drawString("更多精彩游戏", GameCanvas.screenWidth / 2, lineY, Graphics.HCENTER | Graphics.BOTTOM);
                lineY += GameCanvas.fontHeight;
                g.drawString("尽在游戏频道", GameCanvas.screenWidth / 2, lineY, Graphics.HCENTER | Graphics.BOTTOM);
                lineY += GameCanvas.fontHeight;
                g.drawString("wap.games.example", GameCanvas.screenWidth / 2, lineY, Graphics.HCENTER | Graphics.BOTTOM);
                // Labels for the two keys handled in the STATE_MORE branch of handleInput.
                g.drawString("确定", 3, GameCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("退出", GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case STATE_CONFIRM_EXIT:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0xffffff);
                g.drawString("确认退出", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("否", 3, GameCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("是", GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case STATE_SOUND:
                ResourceLoader.painter.paint(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0x782810);
                int centerY = (GameCanvas.screenHeight) / 2;
                String label = "音乐";
                // The label sits left of centre by two wide characters plus 5 pixels, while the
                // options start 5 pixels right of centre.
                g.drawString(label, GameCanvas.screenWidth / 2 - (GameCanvas.wideCharWidth << 1) - 5, centerY - GameCanvas.wideCharWidth / 2, Graphics.LEFT | Graphics.TOP);
                int optionX = (GameCanvas.screenWidth) / 2 + 5;
                // 开 is drawn 15 pixels above centre and 关 15 pixels below it.
                int optionYOffset = 15;
                int focusWidth = GameCanvas.wideCharWidth;
                // The upper option (开) is highlighted when musicOn is true, the lower (关)
                // otherwise. Each label is drawn twice, one pixel apart, to give a shadow.
                if (GameCanvas.musicOn) {
                    g.setColor(0xa65b4e);
                    g.fillRect(optionX - 2, centerY - optionYOffset - 2, focusWidth + 4, GameCanvas.fontHeight + 4);
                } else {
                    g.setColor(0xa65b4e);
                    g.fillRect(optionX - 2, centerY + optionYOffset - 2, focusWidth + 4, GameCanvas.fontHeight + 4);
                }
                g.setColor(0x72302a);
                g.drawString("开", optionX + 1, centerY - optionYOffset + 1, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("开", optionX, centerY - optionYOffset, Graphics.LEFT | Graphics.TOP);

                g.setColor(0x72302a);
                g.drawString("关", optionX + 1, centerY + optionYOffset + 1, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("关", optionX, centerY + optionYOffset, Graphics.LEFT | Graphics.TOP);
                g.drawString("返回", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                break;
        }
    }

    public final void update() {
    }

    public final void handleInput() {
        switch (this.state) {
            case STATE_MAIN:

                // Only one branch runs per call, so the selection moves at most one step per
                // frame.
                if (KeyConfig.consumeFlags(16896) || KeyConfig.consumeFlags(65664)) {

                    if (this.selectedIndex < this.menuItems.length - 1) {
                        this.selectedIndex++;
                    } else {
                        this.selectedIndex = 0;
                    }

                } else if (KeyConfig.consumeFlags(8200) || KeyConfig.consumeFlags(32800)) {

                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    } else {
                        this.selectedIndex = this.menuItems.length - 1;
                    }


                } else if (KeyConfig.consumeFlags(131136)) {
                    // Confirming hands control to the script, which can then read the choice back
                    // through getSelect.
                    this.sendCommand(MENU_CMD);
                }

                break;
            case STATE_MORE:
                if (KeyConfig.consumeFlags(262144)) {
                    // Both keys request exit; only openLinkOnExit differs, true for the first key
                    // and false for the second.
                    GameCanvas.openLinkOnExit = true;
                    BeginMidlet.requestExit();

                } else if (KeyConfig.consumeFlags(524288)) {
                    GameCanvas.openLinkOnExit = false;
                    BeginMidlet.requestExit();
                }
                break;
            case STATE_CONFIRM_EXIT:
                // The first key returns to the menu; the second moves on to STATE_MORE rather than
                // exiting at once.
                if (KeyConfig.consumeFlags(262144)) {
                    this.state = STATE_MAIN;
                } else if (KeyConfig.consumeFlags(524288)) {
                    this.state = STATE_MORE;
                }
                break;
            case STATE_SOUND:

                // The mask that advances the main menu selects the lower option 关 and the one that
                // moves back selects 开, matching the highlight in paint; turning music on sets
                // pendingReload and pendingResume rather than starting playback here.
                if (KeyConfig.consumeFlags(16896)) {
                    GameCanvas.musicOn = false;
                    SoundHub.getInstance().stop();
                    SplashScreen.soundOn = false;
                } else if (KeyConfig.consumeFlags(8200)) {
                    GameCanvas.musicOn = true;
                    GameCanvas.pendingReload = true;
                    GameCanvas.pendingResume = true;
                    SplashScreen.soundOn = true;
                }
                // The back key is tested separately, so a toggle and a return can both happen in
                // one frame.
                if (KeyConfig.consumeFlags(524288)) {
                    this.state = STATE_MAIN;
                }

                break;
            case STATE_INFO:
                if (KeyConfig.consumeFlags(524288)) {

                    this.state = STATE_MAIN;
                }

                // Scrolls down only while lines remain below, using canScrollDown from the last
                // paint, and up only while the offset is below 0, so the offset never goes above
                // 0.
                if (canScrollDown) {
                    if (KeyConfig.consumeFlags(16896)) {
                        this.scrollOffset--;
                    }
                }
                if (this.scrollOffset < 0) {
                    if (KeyConfig.consumeFlags(8200)) {
                        this.scrollOffset++;
                    }
                }
                break;
        }
    }
    private static final int STATE_MAIN = 1;
    private static final int STATE_INFO = 2;
    private static final int STATE_MORE = 3;
    private static final int STATE_CONFIRM_EXIT = 4;
    private static final int STATE_SOUND = 8;
    private static final String MENU_CMD = "main";

    /**
     * Creates the bridge on demand from bridgeName with this screen as its listener, then starts
     * the given command on it.
     */
    private void sendCommand(String command) {
        if (this.bridge == null) {
            this.bridge = ResourceLoader.loadScript(bridgeName, this);
        }
        this.bridge.start(command);
    }

    /**
     * Arguments are read from the buffer last-written first, so each branch reads them in the
     * reverse of the order the script writes them.
     */
    public final void onMessage(DataReader buffer, String command) {
        System.out.println("   " + command);

        if (command.equals("gameEnd")) {
            // 无需处理
        } else if (command.equals("setText")) {
            // Reads the text first, then the colour channels from blue to red, text before
            // background; the scroll resets so new text opens at its first line.
            this.text = buffer.readString();
            this.textBlue = buffer.readInt();
            this.textGreen = buffer.readInt();
            this.textRed = buffer.readInt();
            this.bgBlue = buffer.readInt();
            this.bgGreen = buffer.readInt();
            this.bgRed = buffer.readInt();
            this.canScrollDown = false;
            this.scrollOffset = 0;
            this.state = STATE_INFO;
        } else if (command.equals("setMoreMenu")) {
            // Stores the text in a static field, then exits the same way as the first key on the
            // STATE_MORE screen.
            moreMenuText = buffer.readString();
            GameCanvas.openLinkOnExit = true;
            BeginMidlet.requestExit();
        } else if (command.equals("initSystemMenu")) {
            // 无需处理
        } else if (command.equals("setMenuBg")) {
            this.backgroundPath = buffer.readString();
        } else if (command.equals("setOptionSpx")) {
            // 无需处理
        } else if (command.equals("getSelect")) {
            // Answers the script with the current index and changes nothing.
            buffer.replyInt(this.selectedIndex);
        } else if (command.equals("getOptionAction")) {
            // 无需处理
        } else if (command.equals("initGame")) {
            // Resets game-wide data for a new game: camera speed, the three hero tables, the task
            // list, actors and boxes, money, and the pending reload and resume flags.
            MapScene.camSpeedX = 4000;
            MapScene.camSpeedY = 4000;
            Hero.typeTwoTable.clear();
            Hero.typeThreeTable.clear();
            Hero.typeOneTable.clear();

            // 任务栏重置
            BeginMidlet.taskScreen.tasks.removeAllElements();
            // The task list ends up holding a single task with id 0.
            TaskInfo task = new TaskInfo();
            task.taskId = 0;
            BeginMidlet.taskScreen.addOrReplaceTask(task);

            ActorRegistry.clearActors();
            ActorRegistry.resetBoxes();

            // Incremented rather than reset, so each new game gets a different value.
            SaveManager.saveVersion++;

            Hero.money = 0;
            GameCanvas.pendingReload = false;
            GameCanvas.pendingResume = false;
        } else if (command.equals("clearMenu")) {
            this.reset();
        } else if (command.equals("setState")) {
            this.state = buffer.readInt();
        } else if (command.equals("getState")) {
            buffer.replyInt(this.state);
        } else if (command.equals("initMenuWord")) {
            // Labels are read from last to first so the array keeps the script's order; for count
            // 3 the reads fill indices 2, 1, then 0.
            int count = buffer.readInt();
            this.menuItems = new String[count];
            for (int i = (count - 1); i >= 0; i--) {
                this.menuItems[i] = buffer.readString();
            }

        } else if (command.equals("sendSMS")) {
            // Waiting is switched off during the send and back on in both outcomes; the reader is
            // kept in replyReader.
            buffer.setWaiting(false);
            this.replyReader = buffer;
            this.smsText = buffer.readString();
            this.smsAddress = buffer.readString();
            // 4000 表示发送成功
            if (sendSms(this.smsAddress, this.smsText) != 4000) {
                this.replyReader.setWaiting(true);
                this.smsSent = false;
            } else {
                this.replyReader.setWaiting(true);
                this.smsSent = true;
            }
        } else if (command.equals("getSendResult")) {
            buffer.replyBool(this.smsSent);
        }
    }

    /**
     * Drops the bridge and both cached images and sets state 0; menuItems, text and colours are
     * kept.
     */
    public final void reset() {
        bridge = null;
        menuBackground = null;
        logoImage = null;
        state = 0;
    }

    /**
     * Sends payload to address as a text message and returns 8000 on any exception, a missing
     * message or a failed close; it also records the current time in GameUtils.lastEventTime.
     */
    private static int sendSms(String address, String payload) {
        GameUtils.lastEventTime = System.currentTimeMillis();
        MessageConnection connection = null;
        try {
            // The same address string opens the connection and is set as the message destination.
            connection = (MessageConnection) Connector.open(address);
            TextMessage textmessage = (TextMessage) connection.newMessage("text");
            if (connection.newMessage("text") != null && (connection instanceof MessageConnection)) {
                textmessage.setAddress(address);
                textmessage.setPayloadText(payload);
                connection.send(textmessage);
            } else {
                return 8000;
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            return 8000;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return 8000;
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                return 8000;
            }
        } else {
            return 8000;
        }
        return GameUtils.getScrollDelay();
    }
}
