/*
 * Starts the game as a MIDlet and acts as the bridge between the script runner and the on-screen
 * layers. The constructor registers this object and several shared objects with the script runner
 * under fixed names, starts the canvas loop, and runs begin.s from its main entry. Scripts send
 * named messages to onMessage, which reads that message's arguments from the script in a fixed
 * order and then acts. Many messages push a layer onto GameCanvas, call setWaiting(false) on the
 * script and keep it in a static field. When that layer finishes it calls onEvent with the id it
 * was given through setDepth, and the matching branch calls setWaiting(true) and removes the
 * layer. Almost all state is in static fields shared by both paths.
 */
package basic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ActorRegistry;
import unnamed.BattleScreen;
import unnamed.DataReader;
import unnamed.DebugLog;
import unnamed.DisplayHolder;
import unnamed.EnemySprite;
import unnamed.EquipData;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.GameUtils;
import unnamed.Hero;
import unnamed.IntTable;
import unnamed.ItemMenu;
import unnamed.KeyConfig;
import unnamed.KeyListener;
import unnamed.MapScene;
import unnamed.MenuEntry;
import unnamed.MenuScreen;
import unnamed.SoundHub;
import unnamed.NoteScreen;
import unnamed.PhysicsRecord;
import unnamed.Player;
import unnamed.ResourceLoader;
import unnamed.SaveManager;
import unnamed.ScriptRunner;
import unnamed.SelectMenu;
import unnamed.Sprite;
import unnamed.SplashScreen;
import unnamed.TaskList;
import unnamed.TaskTexts;
import unnamed.TempStore;
import unnamed.TextBubble;
import unnamed.TextListener;
import unnamed.TextScroller;
import unnamed.Transition;

/**
 * Receives two kinds of callbacks: screen completions through onEvent, and script messages through
 * onMessage.
 */
public class BeginMidlet extends MIDlet implements TextListener,KeyListener{
	/**
	 * Assigned in the constructor, so getInstance returns null until the MIDlet has been
	 * constructed.
	 */
	private static BeginMidlet instance;
	/**
	 * Built only once, even if a second instance is constructed, so only one canvas loop is
	 * started.
	 */
	private static GameCanvas screenManager;
	
	public static NoteScreen noteScreen;
	
	
	/**
	 * startApp installs the canvas only while this holds 1, its initial value.
	 */
	private static int state = 1;
	
			
	/**
	 * Set together with forceExit and paused by requestExit.
	 */
	public static boolean skipLogo = false;
	// Set by the pause/resume callbacks and polled by the canvas thread's loop.
	public static volatile boolean paused = false;
	public static SplashScreen logoScreen;
	public static MenuScreen menuScreen ;
	/**
	 * The constructor replaces this instance, and the replacement is the one registered as "map".
	 */
	public static MapScene mapScreen=new MapScene();
    private static TextScroller talkDialog;
	private static ScriptRunner scriptManager;
	private static TempStore tempStore;
	
	/**
	 * The script that sent "say". Event 1301 calls setWaiting(true) on it when the talk dialog
	 * closes.
	 */
	private static DataReader sayScript;
	private static ActorRegistry eventManager;
	
	private static SelectMenu selectScreen;
	/**
	 * Written by event 1401 before the select script is resumed, and read back by the getSelect
	 * message. It is 0 until the first selection.
	 */
	private static int selectedIndex;
	private static DataReader selectScript;
	
	private static Transition effectScreen;
	/**
	 * Cleared by event 1501 after the transition has resumed it, so each toEffect needs a fresh
	 * script.
	 */
	public static DataReader effectScript;
	public static SaveManager saveManager;
	
	/**
	 * The script driving the logo sequence. Events 1001 and 1002 resume it, and 1002 also clears
	 * it.
	 */
	private static DataReader logoScript;
	/**
	 * The script waiting on the message bubble. Event 1701 resumes it and clears it.
	 */
	private static DataReader pendingScript;
	/**
	 * The script that started the current fight. Event 1801 clears it whatever the outcome.
	 */
	private static DataReader fightScript;
	
	public static GameScreen shopScreen;
	private static TextBubble messageScreen;
	public static TaskList taskScreen;
	public static BattleScreen fightScreen;
	public static int frameCount;
	/**
	 * Reset to 0 each time toFight opens a battle.
	 */
	public static int fightLoadStep;

	public static boolean forceExit=false  ;
	/**
	 * Delegates to ScriptRunner.init and touches no state of its own.
	 */
	public static void runScripts (){
		ScriptRunner.init();
		
	}
	public BeginMidlet() 
	{   // 获得实例
		
		instance =this;

		// Key config and resources load before anything is registered, because later steps use
		// ResourceLoader.painter.
		KeyConfig.loadKeyConfig();
		ResourceLoader.init();   
		scriptManager=ScriptRunner.create();   //  - 脚本		
		// Each register call binds an object to a name in the script runner. This one binds this
		// MIDlet, whose onMessage handles the "main" messages listed below.
		scriptManager.register(this, "main");   // main - BeginMidlet类
		
		tempStore = new TempStore();
		scriptManager.register(tempStore, "temp");   //temp - TempStore类
		mapScreen = new MapScene(); 
		scriptManager.register(mapScreen, "map");    // map - MapScene类
		eventManager = new ActorRegistry();
		scriptManager.register(eventManager, "event");  // event - ActorRegistry类
		
		// The loop starts as soon as the canvas exists, so layers added later in the constructor
		// are drawn by a loop that is already running.
		if (screenManager == null) {
			screenManager = new GameCanvas();
            screenManager.startLoop();
		}
		
		saveManager =new SaveManager();
		taskScreen= new TaskList();
		scriptManager.register(taskScreen, "task");  // task - TaskList类
		noteScreen = new NoteScreen();
		// Each screen's depth doubles as the event id it reports to onEvent. The note screen
		// reports 1901.
		noteScreen.setDepth(1901);
		noteScreen.setParent(this);
		NoteScreen.setPainter(ResourceLoader.painter);
		scriptManager.register(noteScreen, "note"); // note
		
		messageScreen =new TextBubble();
		messageScreen.setDepth(1701);
		messageScreen.setParent(this);
		// The three tables are tagged 1, 2 and 3. NpcPropObtain uses them for item types 0, 1 and
		// 3.
		Hero.typeOneTable=new IntTable();   //道具
		Hero.typeOneTable.value=1;
		Hero.typeTwoTable=new IntTable();   //装备
		Hero.typeTwoTable.value=2;
		Hero.typeThreeTable=new IntTable();
		Hero.typeThreeTable.value=3;
		// Saved index and buy data load after the tables exist and before the shop screen is
		// created.
		SaveManager.loadIndexList();
		SaveManager.loadBuyRecord();
		
		shopScreen = new GameScreen();
		shopScreen.setDepth(1601);
		shopScreen.setParent(this);
		

		// begin.s is not kept in the static logoScript field, which stays as it is until the script
		// sends toLogo or one of the add...Logo messages.
		DataReader beginScript = ResourceLoader.loadScript("/gamess/begin.s", this);
		// Runs last, so every object registered above already exists when begin.s starts sending
		// messages.
		beginScript.start("main");
		
		
		SoundHub.loadMusic("/music/huanshan.mid");
	}
	
	/**
	 * Adds the map at depth 1201 after rebuilding its sprites, so the first frame drawn shows the
	 * current sprites.
	 */
	public final void showMap() {
		mapScreen.setDepth(1201);
		mapScreen.setParent(this);
		MapScene.rebuildSprites();
        GameCanvas.addLayer(mapScreen);
    }
	
	/**
	 * Builds and registers the menu once and reuses it. Every call resets its selection, state and
	 * bridge, and clears all layers so the menu is the only layer. toMenu, event 1601 with code 1,
	 * and a lost fight all come here.
	 */
	private void refreshMenu() {
		if (menuScreen == null) {
			menuScreen = new MenuScreen();
			menuScreen.setDepth(1101);
			menuScreen.setParent(this);
			scriptManager.register(menuScreen, "menu");
		}
		menuScreen.selectedIndex = 0;
		menuScreen.state = 1;
		menuScreen.bridge = null;
		// With sound on, the music flags are rearmed so the menu plays music again.
		if(SplashScreen.soundOn){
			GameCanvas.musicOn=true;
			GameCanvas.pendingReload=true;
			GameCanvas.pendingResume=true;
		}
		GameCanvas.clearLayers();
		GameCanvas.addLayer(menuScreen);
	}
	/**
	 * Builds the seven-entry menu only on the first call, and on every call selects the first
	 * entry and shows the shop layer. Entry indexes start at 3, so the first name gets 3 and the
	 * last gets 9. The panel height is (fontHeight+2)*7+8; for example, with fontHeight 12 that is
	 * 14*7+8 = 106.
	 */
	public static void showMainMenu () {
		GameScreen screen = shopScreen;
		screen.state=1;
		if (screen.mainMenu == null) {
			screen.mainMenu = new ItemMenu();
			String names[] = { "状态","装备", "法术", "道具", "任务", "系统", "退出" };
			
			screen.mainMenu.setPanel(ResourceLoader.painter, 0, 0, 
					GameCanvas.wideCharWidth*2+8+2, (GameCanvas.fontHeight+2)*names.length+8, 1);
			MenuEntry[] items=new MenuEntry[names.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = new MenuEntry();
				items[i].text=names[i];
				items[i].index=i+3;
				items[i].setPosition(4+1, 4+(GameCanvas.fontHeight+2)*i);
				items[i].setIcon(ResourceLoader.iconPainter, 1, 1, GameCanvas.wideCharWidth*2+2, GameCanvas.fontHeight+2);
				screen.mainMenu.addItem(items[i]);
			}
			screen.mainMenu.linkItems();
			screen.mainMenu.setListener(screen);
			
		}
		screen.mainMenu.selectFirst(0);
        
		// Enemy movement stops while the shop layer is up. Event 1601 starts it again.
		EnemySprite.running=false;
		GameCanvas.addLayer(shopScreen);
	}
	/**
	 * Shows the shop layer as it stands, without resetting its state or rebuilding the main menu.
	 */
	private static void returnToMenu() {
		EnemySprite.running=false;
		GameCanvas.addLayer(shopScreen);
	}
	/**
	 * Offers a single option on the shop layer. pauseApp uses it, and event 1601 closes it.
	 */
	public static void showContinue(){
		EnemySprite.running=false;
		String[] texts={"继续游戏"};
		shopScreen.showOptions(texts, 200);
		GameCanvas.addLayer(shopScreen);
	}
	/**
	 * The bubble's background is set on every call before the layer is added. Event 1701 removes
	 * the bubble when it finishes.
	 */
	public static void showMessage(String msg, int delay, int time) {
		messageScreen.show(msg, delay, time);
		messageScreen.background=ResourceLoader.painter;
		GameCanvas.addLayer(messageScreen);
	}
	/**
	 * Runs both at first start and on resume. On resume the canvas is made active again only if
	 * the menu or note screen is on top, and music is rearmed only if it was on. Otherwise the
	 * active flag stays as pauseApp left it.
	 */
	protected void startApp() {
		DisplayHolder.display = Display.getDisplay(this);
		if (paused) {
			if (GameCanvas.isTopLayer(BeginMidlet.menuScreen )
					|| GameCanvas.isTopLayer(BeginMidlet.noteScreen)) {
				GameCanvas.active = true;
				if (GameCanvas.musicOn) {
					GameCanvas.pendingReload = true;
					GameCanvas.pendingResume = true;
				}

			}
			// Cleared here so the next pauseApp can run its body again.
			paused = false;
		}
		if (state == 1)
			DisplayHolder.setDisplay(Display.getDisplay( this),
					screenManager);

	}
	
	/**
	 * The paused guard keeps repeated pause calls from stacking a second continue prompt. Music
	 * stops only when musicOn is set. The canvas goes inactive behind the continue prompt
	 * unless the menu, note or logo screen is on top.
	 */
	protected void pauseApp() {
		if (!paused) {
			paused = true;
			if (GameCanvas.musicOn) {
				SoundHub.getInstance().stop();
			}
			GameCanvas.pendingReload=false;
			GameCanvas.pendingResume = false;
			
			if (!GameCanvas.isTopLayer(menuScreen) && !GameCanvas.isTopLayer(noteScreen) && !GameCanvas.isTopLayer(logoScreen)) {
				GameCanvas.active = false;

				showContinue();
			}
		}
	}
	
	/**
	 * Calls notifyDestroyed whatever the unconditional flag says.
	 */
	protected void destroyApp(boolean unconditional) {
		// 不用判断直接退出
		notifyDestroyed();
	}
	/**
	 * Setting paused also makes a following pauseApp skip its body, and sends the next startApp
	 * through the resume branch.
	 */
	public static void requestExit(){
		forceExit=true;
		skipLogo = true;
		paused = true;
	}
	public static final BeginMidlet getInstance() {
		return instance;
	}
	
	/**
	 * Any exception from destroyApp is logged and printed rather than passed to the caller.
	 */
	public final void destroy() {
		try {
			destroyApp(true);
		} catch (Exception e) {
			DebugLog.log("BeginMidlet destroyApp wrong");
			e.printStackTrace();
		}
	}
	
	/**
	 * Branches on the event id, and code and arg carry what the screen returns. Each branch that
	 * resumes a script does so before or beside removing its layer.
	 */
	public final void onEvent(int event, int code, int arg) {
		// event is the id each screen was given with setDepth
		if (event == 1001) {
			// 1001 only resumes the logo script. The logo layer stays.
			if (logoScript != null) {
				logoScript.setWaiting(true);
			}
		} else if (event == 1002) {
			if (logoScript != null) {
				logoScript.setWaiting(true);
				logoScript = null;
			}
			
			GameCanvas.removeLayer(logoScreen);
			logoScreen.release();
			logoScreen = null;
		} else if (event == 1101) {
			// Code 0 drops the menu entirely, and refreshMenu builds a new one when it is next
			// needed.
			if (code == 0) {
				GameCanvas.removeLayer(menuScreen);
				menuScreen = null;
			}
			// Every menu event cancels the pending music reload and resume, whatever the code.
			GameCanvas.pendingReload = false;
			GameCanvas.pendingResume = false;
		} else if (event == 1301) {
			// The dialog layer is removed even if no say script is stored.
			if (sayScript != null)
				sayScript.setWaiting(true);
			GameCanvas.removeLayer(talkDialog);
		} else if (event == 1401) {
			// The index is stored before the select script resumes, so a getSelect sent right
			// after the choice reads the new value.
			GameCanvas.removeLayer(selectScreen);
			selectedIndex = arg;
			if (selectScript != null) {
				selectScript.setWaiting(true);
			}
		} else if (event == 1501) {
			if (effectScript != null) {
				effectScript.setWaiting(true);
				effectScript = null;
			}
			// An odd code keeps the effect layer on screen, and an even one removes it. The script
			// is released either way.
			if (code%2 == 0) {
				GameCanvas.removeLayer(effectScreen);
			}
			// Enemy movement resumes after every transition, ending the pause that toEffect
			// started.
			EnemySprite.running=true;
		} else if (event == 1601) {
			// The shop layer is always removed first, so code 1 opens the menu in place of the
			// shop.
			EnemySprite.running=true;
			GameCanvas.removeLayer(shopScreen);
			// Code 1 opens the menu, and code 10 only rearms the reload and resume flags when
			// musicOn is set.
			if (code == 1) {  // 弹出菜单
				refreshMenu();
				if(GameCanvas.musicOn){
					GameCanvas.pendingReload=true;
					GameCanvas.pendingResume=true;
				}

			} else if (code == 10) {
				if(GameCanvas.musicOn){
					GameCanvas.pendingReload=true;
					GameCanvas.pendingResume=true;
				}
			}
		} else if (event == 1701) {

			if (pendingScript != null) {
				pendingScript.setWaiting(true);
				pendingScript=null;
			}
			GameCanvas.removeLayer(messageScreen);
		} else if (event == 1801) {
			// After a fight, the music is reloaded and the map image cache emptied. A win reloads
			// the map. A loss in fight type 0 or 2 without fleeing resets the map and opens the
			// menu. Every other case, such as a loss in type 1 or a flight from type 0, reloads
			// the map.
			if (fightScript != null) {
				fightScript.setWaiting(true);
			}

			SoundHub.loadMusic(fightScreen.musicName);
			MapScene.imageCache.removeAllElements();
			EnemySprite.running=true;
			if(fightScreen.isWon()){
				mapScreen.reloadMap();
			}
			else{
				if((fightScreen.type==0||fightScreen.type==2)&&(!fightScreen.fleeing)){
					if(fightScreen.type==2){
						if (fightScript != null) {
							// For type 2 the fight script gets setWaiting(false) and then every
							// script is cleared before the menu is shown.
							fightScript.setWaiting(false);
							clearAndReset();
						}
						MapScene.reset();
						refreshMenu();
					}
					else{
						MapScene.reset();
						refreshMenu();
					}
				}
				else{
					mapScreen.reloadMap();
				}
			}
			// Cleared for every outcome, so getFightIsWin reads fightScreen and not this field.
			fightScript = null;
			GameCanvas.removeLayer(fightScreen);
		} else if (event == 1901) {

			// The note bridge script is released only when notes are disabled. Otherwise it is
			// left for the note screen.
			if(NoteScreen.noteBridge!=null &&NoteScreen.enabled ==false){
				ScriptRunner.release(NoteScreen.noteBridge);
				NoteScreen.noteBridge=null;
				System.out.println("清脚本");
			}
			// The lists are checked for null here, but toGateNote clears them without a check.
			if(noteScreen.menuValues!=null)
			noteScreen.menuValues.removeAllElements();
			if(noteScreen.menuItems!=null)
			noteScreen.menuItems.removeAllElements();
			
			GameCanvas.removeLayer(noteScreen);
		}
	}
	
	/**
	 * Each branch reads its arguments in the same order the script wrote them, so adding or
	 * reordering a read shifts every later value. A message with no matching branch, or with an
	 * empty branch, has no effect apart from the two debug prints.
	 */
	public final void onMessage(DataReader script, String message) {
		System.out.println("main callApi:"+message);
		System.out.println(script.getName()+" "+script.value);
		if (message.equals("initPlayer")) {
			// The name is read before the path, but loadSprite takes the path first.
			String name = script.readString();
			String path = script.readString();
			Player player = new Player();

			player.sprite = ResourceLoader.loadSprite(path, name);
			// The paths are kept statically as the last ones used and copied onto the player
			// before it is set on the map.
			Player.lastImagePath = path;
			Player.lastImageName = name;
			
			player.spriteFile = Player.lastImagePath;
			player.imageFile = Player.lastImageName;

			MapScene.setPlayer(player);
		}
		else if (message.equals("toBackGround")){
		}
		else if (message.equals("clearScript")){
			releaseScript(script);
		}
		else if (message.equals("say")) {
			// The int after the text is read and discarded, so the script's argument layout stays
			// aligned.
			sayScript = script;

			sayScript.setWaiting(false);
			String text = sayScript.readString();
			sayScript.readInt();
			// Built once, three text lines tall plus 10 and pinned to the bottom. For example,
			// with fontHeight 12 the height is 13*3+10 = 49, placed at screenHeight-49.
			if (talkDialog == null) {
				talkDialog = new TextScroller();
				talkDialog.setBounds(0, GameCanvas.screenHeight
						- (GameCanvas.fontHeight + 1) * 3 - 10,
						GameCanvas.screenWidth, (GameCanvas.fontHeight + 1) * 3 + 10);
                TextScroller.setPainter(ResourceLoader.painter);
				talkDialog.setDepth(1301);
				talkDialog.setParent(this);
			}
			talkDialog.setText(text);
			talkDialog.pauseTicks = 8;
			GameCanvas.addLayer(talkDialog);

		} else if (message.equals("return")) {
			if (mapScreen != null) {
				// Only the static MapScene.restoreState is called, and it is skipped while
				// mapScreen is null.
				MapScene.restoreState();
			}
		}  else if (message.equals("showMap")) {
			showMap();
		} else if (message.equals("toSelect")) {

			// The single string holds comma-separated choices. For example, three choices whose
			// longest is 4 characters, with wideCharWidth 12 and fontHeight 12, give items 60 wide
			// and 20 tall, a 60-pixel list, and x = (240-60)/2 = 90 on a 240-pixel screen.
			selectScript = script;
			selectScript.setWaiting(false);
			String title = selectScript.readString();
			if (selectScreen == null) {
				selectScreen = new SelectMenu();
				selectScreen.setDepth(1401);
				selectScreen.setParent(this);
			}
			String[] items = GameUtils.split(title, ',');
			selectScreen.setItemSize(GameCanvas.wideCharWidth * (1 + GameUtils.maxLength(items)),   (GameCanvas.fontHeight*4/3)+4);
			selectScreen.setOrigin((GameCanvas.screenWidth - selectScreen.itemWidth) / 2,
					(GameCanvas.screenHeight - selectScreen.itemHeight * items.length) / 2);
			
			selectScreen.setItems(items);
			// Set each time, so the menu starts with a short delay.
			selectScreen.cooldown = 8;
			GameCanvas.addLayer(selectScreen);
		} else if (message.equals("getSelect")) {
			script.replyInt(selectedIndex);
			
		} else if (message.equals("toEffect")) {
			// Modes 1 and 4 start the offset at the screen width. Modes 2 and 3 start it at 0 with
			// the screen width as the limit. Modes 50 to 59 (mode/10 == 5) store the mode itself
			// as the kind and call setWaiting(true) at once. Any other mode leaves the kind from
			// the last use, and the layer is still added.
			effectScript = script;
			effectScript.setWaiting(false);
			int mode = effectScript.readInt();
			if (effectScreen == null) {
				effectScreen = new Transition();
				effectScreen.setDepth(1501);
				effectScreen.setParent(this);
			}
			EnemySprite.running=false;
			if (mode == 1) {
				effectScreen.kind = 1;
				effectScreen.offset = GameCanvas.screenWidth;
			} else if (mode == 2) {
				effectScreen.kind = 2;
				effectScreen.offset = 0;
				effectScreen.limit=GameCanvas.screenWidth;
			} else if (mode == 3) {
				effectScreen.kind = 3;
				effectScreen.offset = 0;
				effectScreen.limit=GameCanvas.screenWidth;
			} else if (mode == 4) {
				effectScreen.kind = 4;
				effectScreen.offset = GameCanvas.screenWidth;
			} else if (mode/10 == 5) {
				effectScreen.kind = mode;
				effectScript.setWaiting(true);
				
			}
			
			GameCanvas.addLayer(effectScreen);

		} else if (message.equals("saveRMS")) {
			// Saves to the slot given by the script and sends no reply.
			int index = script.readInt();
			SaveManager.saveMap(index);
		} else if (message.equals("loadRMS")) {
			int index = script.readInt();
			// On success the menu is reset, so menuScreen must exist at that point. The result is
			// always sent back to the script.
			boolean readOK = SaveManager.loadMap(index);
			if (readOK) {
				showMessage("读档成功", 0, 500);
				menuScreen.reset();
			} else {
				showMessage("没有存档", 0, 500);
			}
			script.replyBool(readOK);
		} 
		else if (message.equals("addSpriteLogo")) {
			// Reads the depth, then the name, then the path. The sprite is centred horizontally
			// and placed 25 pixels below the vertical centre.
			int depth = script.readInt();
			logoScreen.setDepth(depth);
			String imageName = script.readString();
			String imagePath = script.readString();
			Sprite s = ResourceLoader.loadSprite(imagePath, imageName);
			SplashScreen.setPanel(s, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2+25);
			script.setWaiting(false);
			logoScript = script;
		}
		else if (message.equals("addImageLogo")) {
			int depth = script.readInt();
			logoScreen.setDepth(depth);
			// Reads the depth, the flag and the path, in that order.
			int isTex=script.readInt();
			String imagePath = script.readString();
			SplashScreen.showLogo(null, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,isTex);
			script.setWaiting(false);
			logoScript = script;
		}
		else if (message.equals("addMusicLogo")) {
			int depth = script.readInt();
			logoScreen.setDepth(depth);
			// Like the other logo messages, this sets the depth and becomes the logo script, so a
			// later event 1001 or 1002 resumes it.
			SplashScreen.showSoundPrompt();
			script.setWaiting(false);
			logoScript = script;
		}
		else if (message.equals("setLogoBgColor")) {
			int r = script.readInt();
			int g =script.readInt();
			int b = script.readInt();
			// The values are read as r, g, b and passed in reverse order.
			logoScreen.setBackground(b,g,r);
		}
		else if (message.equals("toLogo")) {
			// The script is stored before the layer exists, so any logo event that follows can
			// resume it.
			logoScript = script;
			if (logoScreen == null) {
				logoScreen = new SplashScreen();
				logoScreen.setDepth(1001);
				logoScreen.setParent(this);
			}
			
			GameCanvas.addLayer(logoScreen);

		} else if (message.equals("toMenu")) {
			// The bridge name is stored statically before the menu is refreshed, and refreshMenu
			// then nulls the instance bridge.
			String bridge=script.readString();
			MenuScreen.bridgeName = bridge;
			refreshMenu();
		} else if (message.equals("toBuy")) {
			// toBuy and toSale differ only in which loader fills the shop. Both then show the shop
			// without resetting the main menu.
			int id = script.readInt();
			shopScreen.loadItems(id);
			returnToMenu();
		}else if (message.equals("toSale")) {
			int id = script.readInt();
			shopScreen.loadFilteredItems(id);
			returnToMenu();
		} else if (message.equals("toFight")) {
			// The map is released before the fight layer is added. The five ints are read after
			// that in the order type, background, boss, backAttack, firstAttack, and setEncounter
			// takes them in a different order.
			fightScript = script;
			script.setWaiting(false);
			if (fightScreen == null) {
				fightScreen = new BattleScreen();
				fightScreen.setDepth(1801);
				fightScreen.setParent(this);
			}
			EnemySprite.running=false;
			fightLoadStep = 0;
			MapScene.releaseMap();  //释放地图
			GameCanvas.addLayer(fightScreen);
			
			int fightType = script.readInt();
			int fightBg = script.readInt();
			int boss = script.readInt();
			int backAttack = script.readInt();
			int firstAttack = script.readInt();
			
			fightScreen.setType(fightType);
			fightScreen.setEncounter(firstAttack, backAttack, boss, fightBg);
			
		} else if(message.equals("setFightBg")||message.equals("goFight")){
			
		} else if(message.equals("getFightIsWin")){
			// Reads fightScreen directly, so it needs a toFight to have run first.
			script.replyBool(fightScreen.isWon());
		} else if (message.equals("fullPlayerState")) {
			// getRoles gives a copy of the actor list, so the null checks guard each slot taken
			// from it.
			Hero[] heroes=getRoles();
			for(int i=0;i<heroes.length;i++){
				if(heroes[i]!=null){
					heroes[i].setHp(heroes[i].getMaxHp());
					heroes[i].setMp(heroes[i].getMaxMp());//补满血补魔
				}
			}
		} else if (message.equals("getRoleResNum")) {
		} else if (message.equals("getMoney")) {
			script.replyInt(Hero.money);
		} else if (message.equals("NpcPropObtain")) {
			// 脚本+道具
			boolean showMessage=script.readBoolean();
			int delete=script.readInt();
			int num=script.readInt();
			int id=script.readInt();
			int type=script.readInt();
			if (type == 0) {
				if (delete != 0) {
					Hero.typeOneTable.remove(id, num);
				} else {
					Hero.typeOneTable.add(id, num);
					if (showMessage) {
						String n = PhysicsRecord.getName(id);

						showMessage("获得“" + n + "”x" + num, 0, 500);
						pendingScript = script;
						script.setWaiting(false);
					}
				}
			}
			else if (type == 1) {
				if (delete != 0) {
					Hero.typeTwoTable.remove(id, num);
				} else {
					Hero.typeTwoTable.add(id, num);
					if (showMessage) {
						showMessage("获得“"
								+ EquipData.getEquipName(id)
								+ "”x" + num, 0, 500);
						pendingScript = script;
						script.setWaiting(false);
					}
				}
			}
			else if (type ==2) {
				if(delete!=0){
				}
				else{
				}
			}
			else if (type ==3) {
				if (delete != 0) {
					Hero.typeThreeTable.remove(id, num);
				} else {
					Hero.typeThreeTable.add(id, num);
					if (showMessage) {
						showMessage("获得“"
								+ TaskTexts.getTaskDesc(id)
								+ "”x" + num, 0, 500);
						pendingScript = script;
						script.setWaiting(false);
					}
				}
			}
			else if (type ==4) {
				if (delete != 0) {
					Hero.money -= num;
				} else {
					Hero.money += num;
					if (showMessage) {
						showMessage("获得游戏币" + num, 0, 500);
						
						script.setWaiting(false);
						pendingScript = script;
					}
				}
			}
		} else if (message.equals("addRole")) {
			// Level 0 loads the saved role. Otherwise a new hero is built at that level, replaces
			// any actor with the same id or is appended, and is given its final index as its slot.
			int level = script.readInt();
			int id = script.readInt();
			if (level == 0) {
				SaveManager.loadRole(id);
			} else {
				Hero p = new Hero();
				p.loadStats(id);
				p.advanceTo(level);
				
				int idx=ActorRegistry.findActorIndex(id);
				if(idx!=-1){
					ActorRegistry.actors.setElementAt(p, idx);
				}
				else{
					ActorRegistry.addActor(p);
				}
                p.setSlot(ActorRegistry.findActorIndex(id));
			}
		} else if (message.equals("deleteRole")) {
			int id = script.readInt();
			// removeRole saves the role before dropping it.
			removeRole(id);
		} else if( message.equals("gameExit")  ){
			// menuScreen must exist. Setting its state to 4 hands the exit to the menu.
			boolean openLink=script.readBoolean();
			String miniText = script.readString();
			MenuScreen.moreMenuText=miniText;
			GameCanvas.openLinkOnExit=openLink;
			menuScreen.state=4;
		}else if( message.equals("setSound")  ){
			String path = script.readString();
			SoundHub.loadMusic(path);
		}
		else if(message.equals("setExpMultiple")){
			
		}
		else if(message.equals("setMoneyMultiple")){
			
		}
		else if(message.equals("getExpMultiple")){
			
		}
		else if(message.equals("getMoneyMultiple")){
			
		}
		else if(message.equals("setCanFly")){
			
		}
		
		else if (message.equals("addRoleExp")) {
			
			// levelBefore and levelAfter hold each role's level before and after the experience is
			// added. alertUpgrade compares them, so it must come after addRoleExp and with the same
			// role count.
			int exp=script.readInt();
			// getPower is used as the level here, matching getRoleLevel and the full-level checks.
			// The arrays are sized to the actor count at this moment.
			levelBefore=new int[ActorRegistry.actors.size()];
			levelAfter=new int[ActorRegistry.actors.size()];
			Hero[] heroes=getRoles();
			for(int ii=0;ii<ActorRegistry.actors.size();ii++){
				levelBefore[ii]=heroes[ii].getPower();
				ActorRegistry.getActor(ii).addExperience(exp);
				ActorRegistry.getActor(ii).tryLevelUp();
				levelAfter[ii]=heroes[ii].getPower();
			}
			
		} 
		else if (message.equals("alertUpgrade")) {
			// levelBefore and levelAfter are null until addRoleExp has run at least once.
			// The script waits only while a level-up is shown: in the note screen when it is open,
			// otherwise in a message bubble.
			Hero[] heroes=getRoles();
			String upgrade=null;
			// Every role that went up a level adds a note line, but upgrade keeps only the last
			// one. For example, if two roles level up, the note shows both and a message bubble
			// would show only the second.
			for(int ii=0;ii<ActorRegistry.actors.size();ii++){
				if (levelAfter[ii]>levelBefore[ii]) {
					upgrade=heroes[ii].getLabel() + "升到"
									+ levelAfter[ii] + "级";
					noteScreen.showNote((byte) 3, upgrade);
				}
			}
			if(upgrade!=null){
				script.setWaiting(false);
				if(GameCanvas.isTopLayer(noteScreen)){
					NoteScreen.noteBridge=script;
				}
				else{
					showMessage(upgrade, 0, 500);
					pendingScript = script;
				}
			}
		}
		else if (message.equals("toCueRim")) {
			// Reads keepRunning, time, delay, then text. showMessage takes delay before time. With
			// keepRunning set, the script carries on while the bubble is shown.
			boolean keepRunning=script.readBoolean();
			int time=script.readInt();
			int delay=script.readInt();
			String text=script.readString();
			showMessage(text, delay, time);
			if (!keepRunning) {
				script.setWaiting(false);
				pendingScript = script;
			}
		}
		
		
		else if (message.equals("roleWearEquip")) {
			// The count comes first, then that many ids, then the role id. If the role is missing,
			// the arguments have already been consumed, so returning early leaves the script
			// aligned.
			int[] equips=new int[script.readInt()];
			for(int i=0;i<equips.length;i++){
				equips[i]=script.readInt();
			}
			int uIID = script.readInt();// 获取uid
			int idx=ActorRegistry.findActorIndex(uIID);
			if(idx==-1){
				DebugLog.log("脚本加角色装备 无 "+uIID);
				return;
			}
			 
			for(int i=0;i<equips.length;i++){
				ActorRegistry.getActor(idx).equip(equips[i]);
			}
		} 
		else if (message.equals("roleAddMagic")) {
			// Same layout as roleWearEquip, applied through addStatA.
			int[] equips=new int[script.readInt()];
			for(int i=0;i<equips.length;i++){
				equips[i]=script.readInt();
			}
			int uIID = script.readInt();// 获取uid
			int idx=ActorRegistry.findActorIndex(uIID);
			if(idx==-1){
				DebugLog.log("脚本加角色魔法 无 "+uIID);
				return;
			}
			 
			for(int i=0;i<equips.length;i++){
				ActorRegistry.getActor(idx).addStatA(equips[i]);
			}
		}
		else if (message.equals("roleDeleteMagic")) {
			// Same layout again, applied through addStatB.
			int[] equips=new int[script.readInt()];
			for(int i=0;i<equips.length;i++){
				equips[i]=script.readInt();
			}
			int uIID = script.readInt();// 获取uid
			int idx=ActorRegistry.findActorIndex(uIID);
			if(idx==-1){
				DebugLog.log("脚本加角色魔法 无 "+uIID);
				return;
			}
			for(int i=0;i<equips.length;i++){
				ActorRegistry.getActor(idx).addStatB(equips[i]);
			}
		}
		else if (message.equals("roleDoffEquip")) {
			// Each unequipped id also takes one copy out of the type-two table.
			int[] equips=new int[script.readInt()];
			for(int i=0;i<equips.length;i++){
				equips[i]=script.readInt();
			}
			int uIID = script.readInt();// 获取uid
			int idx=ActorRegistry.findActorIndex(uIID);
			if(idx==-1){
				DebugLog.log("脚本加角色装备 无 "+uIID);
				return;
			}
			
			for(int i=0;i<equips.length;i++){
				ActorRegistry.getActor(idx).unequip(equips[i]);
				Hero.typeTwoTable.remove(equips[i], 1);
			}
			
		} 
		else if (message.equals("setRoleLevelLimit")) {
			
		} 
		else if (message.equals("getScreenWidth")) {
			script.replyInt(GameCanvas.screenWidth);
		}
		else if (message.equals("getScreenHeight")) {
			script.replyInt(GameCanvas.screenHeight);
		}
		else if (message.equals("getRoleLevel")) {
			// Replies 0 when the role is not in the list.
			int roleId = script.readInt();
			int idx=ActorRegistry.findActorIndex(roleId);
			if(idx==-1){
				script.replyInt(0);
				return;
			}
			script.replyInt(ActorRegistry.getActor(idx).getPower());
		}else if (message.equals("addNoteButton")) {
			String title= script.readString();
			int value=script.readInt();
			// The title is read before the value, and addMenuItem takes them in the opposite
			// order.
			noteScreen.addMenuItem(value,title);
		} 
		else if (message.equals("toNote")) {
			// Shows the note screen in state 1 with menu mode 0 and leaves the script running.
			noteScreen.state=1;
			noteScreen.menuMode = 0;
			GameCanvas.addLayer(noteScreen);
		} 
		else if (message.equals("addNoteTest")) {
			// The first int is read and discarded. The second is the cue kind. The text is wrapped
			// to the screen width minus 32, and the script is held as the note bridge until the
			// note screen releases it.
			if (noteScreen == null) {
				noteScreen = new NoteScreen();
				scriptManager.register(noteScreen, "note");
			}
			
			NoteScreen.enabled =true;
			script.readInt();//0
			noteScreen.setNoteCue((byte)script.readInt());//1
			String msg= script.readString();
			noteScreen.noteLines.removeAllElements();
			noteScreen.scrollOffset = 0;
			NoteScreen.wrapText(msg, noteScreen.font, GameCanvas.screenWidth -32, 
    				GameCanvas.screenWidth-32, noteScreen.noteLines);
            
			noteScreen.state=2;
			noteScreen.menuMode = 1;
			NoteScreen.noteBridge=script;
			script.setWaiting(false);
		}
		
		else if (message.equals("toGateNote")) {
			// The current map script is pushed before smsmenu.s replaces it. The note menu is
			// emptied and given the single value "6" before the new script starts, so the script
			// sees that value.
			EnemySprite.running=false;
			if(MapScene.activeScript!=null){
				pushScript(MapScene.activeScript);
			}
			MapScene.activeScript=ResourceLoader.loadScript(
					"/gamess/smsmenu.s", this);
			noteScreen.menuValues.removeAllElements();
			noteScreen.menuItems.removeAllElements();
			noteScreen.state=0;
			noteScreen.menuMode = 0;
			noteScreen.menuValues.addElement("6");
			MapScene.activeScript.start("main");
			GameCanvas.addLayer(noteScreen);
		} 
		else if(message.equals("isAllPlayerFullLevel")){
			// Replies 0 only when at least one role exists and every role is at maxLevel.
			// Otherwise it replies 1. For example, with three roles and two at the maximum it
			// replies 1, and with no roles it also replies 1.
			int all=0, full=0;
			Hero[] heroes=getRoles();
			for(int i=0;i<getRoles().length;i++){
				if(heroes[i]!=null){
					all++;
					if(heroes[i].getPower()==Hero.maxLevel){
						full++;
					}
				}
			}
			if(all!=full||full==0) script.replyInt(1);
			else script.replyInt(0);
		}
		else if(message.equals("setAllRoleFullLevel")){
			// Raises each non-null role below maxLevel straight to it.
			Hero[] heroes=getRoles();
			for(int i=0;i<getRoles().length;i++){
				if(heroes[i]!=null){
					if(heroes[i].getPower()!=Hero.maxLevel){
						heroes[i].advanceTo(Hero.maxLevel);
					}
				}
			}
		}
		else if(message.equals("getLevelRestrict")){
			script.replyInt(Hero.scoreBase);
		}
		else if(message.equals("setHelpTxt")){
			
			// Kept in the public static helpText, which is empty until this message arrives.
			helpText=script.readString();
		}
	}

	public static String helpText="";
	/**
	 * TempStore entries are cleared even when s is null. A garbage collection is requested only
	 * after a real release.
	 */
	public static void releaseScript(DataReader s){
		TempStore.entries.removeAllElements();
		
		if (s == null) return;
		ScriptRunner.release(s);
		System.gc();
	}
	public static void pushScript(DataReader s) {
		if (s == null)
			return;
		// Null is ignored. Otherwise the script is handed to ScriptRunner.push.
		ScriptRunner.push(s);
	}
	/**
	 * Empties TempStore and clears every script. Event 1801 uses this for a lost type 2 fight.
	 */
	public static void clearAndReset(){
		TempStore.entries.removeAllElements();
		ScriptRunner.clearAll();
	}
	/**
	 * Per-instance snapshots written by addRoleExp and compared by alertUpgrade.
	 */
	private int[] levelBefore,levelAfter;
	/**
	 * Copies the actor list into a new array, so resizing the array does not touch the list, but
	 * the Hero objects are shared.
	 */
	public static Hero[] getRoles(){
		Hero[] heroes=new Hero[ActorRegistry.actors.size()];
		ActorRegistry.actors.copyInto(heroes);
		return heroes;
	}
	/**
	 * Saves and removes only the first actor whose getIndex matches. With no match nothing
	 * happens.
	 */
	private static void removeRole(int roleId){
		for(int i=0;i<ActorRegistry.actors.size();i++){
			if(ActorRegistry.getActor(i).getIndex()==roleId){
				SaveManager.saveRole(roleId);
				ActorRegistry.actors.removeElementAt(i);
				return;
			}
		}
	}
	
}
