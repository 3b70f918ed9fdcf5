/*
 * Runs the in-game menu as a state machine on the int field state: main menu, party list, hero
 * stats, equipment slots, item and shop lists, option dialogs, a volume bar and scrolling help
 * text. paint and handleInput pick the view or ItemMenu for the current state. The ItemMenus take
 * this screen as listener, and onEvent reacts to an event code, the chosen row and a value by
 * changing state or game data. showHeroList, showItemList and showOptions open a sub-view and
 * record where to return in mainState, prevState and savedState. loadItems and loadFilteredItems
 * build buy and sell lists, and buying or selling changes Hero.money and the Hero inventory tables
 * after a confirmation dialog.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Widget implements KeyListener {
    /**
     * Main-menu row last chosen in state 1. Later states branch on it. loadItems and
     * loadFilteredItems reset it to 0 so shop selections skip those branches.
     */
    private int menuRow = 0;
    /**
     * State that was current when showItemList opened the item list. The 524288 event in state 9
     * returns here, and values 19 and 20 mark a buy or sell list.
     */
    private int prevState;
    /**
     * Selects what detailText describes in the item list: -1 hides the detail panel, 0
     * consumables, 1 equipment, 2 task entries, 5 the hero's skill entries and 10 an empty sell
     * list. showItemList resets it to -1, so callers set it after that call.
     */
    private int subMode;
    /**
     * Options and return id of the dialog opened from outside states 2 and 10. They are reopened
     * after nested dialogs and after the hero list used for an item.
     */
    private String[] pendingOptions;
    /**
     * State to restore when a dialog closes. showOptions records it only when the dialog is opened
     * from a state other than 2 or 10.
     */
    private int savedState;
    private int pendingOptionId;
    /**
     * True when showOptions replaced an open dialog's options. The next 524288 event in state 10
     * then reopens pendingOptions instead of closing.
     */
    private boolean optionsQueued;
    /**
     * State to return to from the party list, recorded by showHeroList.
     */
    private int mainState;
    /**
     * Id of the item being used, bought or sold, kept between the list selection and the confirm
     * dialog.
     */
    private int selectedId;
    private String detailText = "";
    /**
     * Right-hand column for the item list, indexed like the list rows. It holds counts, prices or
     * "price x count" strings, and null draws no column.
     */
    private String[] itemLabels;
    /**
     * Padding above and below the text in the volume bar. A padding of 4 adds 8 to the font
     * height.
     */
    private int rowPadding = 4;
    private ItemMenu partyList;
    private ItemMenu equipCategoryList;
    private ItemMenu itemList;
    private ItemMenu dialogList;
    private String[] slotNames;
    private Hero selectedHero;
    /**
     * Ids of the current shop list. loadItems and loadFilteredItems replace the starting 0 to 8.
     */
    private int[] shopItemIds = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Full prices of the sell list, indexed like its rows. Only loadFilteredItems fills it. Sell
     * labels show half of each price.
     */
    private int[] itemPrices;
    private int itemFilter;
    /**
     * Help-text scroll offset in lines. It is 0 or negative, and each step down subtracts one line
     * height from the text's y.
     */
    private int scrollPos;
    private int listHeight;
    /**
     * Worked out in paint for state 12 and read by handleInput, so scrolling down follows the last
     * painted frame.
     */
    private boolean canScrollDown;
    public ItemMenu mainMenu;
    /**
     * Set to 1 when the 524288 event leaves a buy or sell list and the parent has been notified.
     */
    public int returnFlag;
    /**
     * Current view. 0 draws nothing and ignores input. 19 and 20 are set only briefly before
     * showItemList moves to 9.
     */
    public int state = 0;

    public final void paint(Graphics g) {
        // Each case draws one view. The item list (9) and the volume bar (11) break out of the
        // switch, and the rest return.
        switch (this.state) {
            case 1:
                this.mainMenu.paint(g);
                return;
            case 2:
                this.partyList.paint(g);
                return;
            case 3: {
                // Hero stats view: a full-screen panel, a bottom-right label (anchor 40 is
                // BOTTOM|RIGHT) and two columns of values from selectedHero.
                ResourceLoader.painter.paint(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(5912584);
                g.drawString("返回", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 4, 40);
                g.setColor(5912584);
                int x = GameCanvas.screenWidth / 2;
                // The left column is at x 30 and the right at half the screen width. Rows step
                // down by about 23 pixels and switch columns on each row, except the first two.
                g.drawString(new StringBuffer().append("等级 ").append(this.selectedHero.getPower()).toString(), 30, 20, 0);
                g.drawString(new StringBuffer().append("银两 ").append(Hero.money).toString(), x, 20, 0);
                g.drawString(new StringBuffer().append("血气 ").append(this.selectedHero.getHp()).append("/").append(this.selectedHero.getMaxHp()).toString(), 30, 48, 0);
                g.drawString(new StringBuffer().append("攻击 ").append(this.selectedHero.getAttackPower()).toString(), x, 71, 0);
                g.drawString(new StringBuffer().append("法力 ").append(this.selectedHero.getMp()).append("/").append(this.selectedHero.getMaxMp()).toString(), 30, 94, 0);
                g.drawString(new StringBuffer().append("防御 ").append(this.selectedHero.getDefensePower()).toString(), x, 117, 0);
                g.drawString(new StringBuffer().append("经验 ").append(this.selectedHero.getExperience()).append("/").append(this.selectedHero.experienceForNextLevel()).toString(), 30, 140, 0);
                g.drawString(new StringBuffer().append("迅捷 ").append(this.selectedHero.getAgility()).toString(), x, 163, 0);
                return;
            }
            case 4:
                this.equipCategoryList.paint(g);
                // Slot names are read from the hero lazily and cached. Code that changes equipment
                // or leaves this view sets them to null to force a reload.
                if (this.slotNames == null) {
                    this.slotNames = this.selectedHero.getEquipNames();
                }

                for(int i = 0; i < this.equipCategoryList.getItemCount(); ++i) {
                    MenuEntry item = this.equipCategoryList.getItem(i);
                    g.setColor(item.textColor);
                    if (item.equals(this.equipCategoryList.getSelected())) {
                        g.setColor(item.highlightColor);
                    }

                    // Each category row gets the name of what is in that slot, drawn at mid-screen
                    // on the row's y, in the highlight colour when the row is selected.
                    g.drawString(this.slotNames[i], GameCanvas.screenWidth / 2, item.posY, 0);
                }

                return;
            case 9:
                this.itemList.paint(g);
                // showItemList clears the labels to null, so a list opened without a label array
                // shows names only.
                if (this.itemLabels != null) {
                    for(int i = 0; i < this.itemList.getItemCount(); ++i) {
                        MenuEntry item = this.itemList.getItem(i);
                        if (item.visible) {
                            g.setColor(item.textColor);
                            if (item.equals(this.itemList.getSelected())) {
                                g.setColor(item.highlightColor);
                            }

                            // Anchor 24 is TOP|RIGHT, so labels line up on their right edge 20
                            // pixels from the screen edge.
                            g.drawString(this.itemLabels[i], GameCanvas.screenWidth - 20, item.posY, 24);
                        }
                    }
                }

                // Buy and sell lists also show the money strip in the top-right half of the
                // screen.
                if (this.prevState == 19 || this.prevState == 20) {
                    ResourceLoader.painter.paint(g, GameCanvas.screenWidth / 2, 0, GameCanvas.screenWidth / 2, GameCanvas.fontHeight + 8);
                    g.setColor(5912584);
                    g.drawString(new StringBuffer().append("银两 ").append(Hero.money).toString(), GameCanvas.screenWidth - 4, 4, 24);
                }

                // The detail panel is shown once a caller has set subMode after showItemList. With
                // -1 the list is drawn alone.
                if (this.subMode != -1) {
                    ResourceLoader.painter.paint(g, 0, GameCanvas.screenHeight - GameCanvas.wideCharWidth - 12, GameCanvas.screenWidth, GameCanvas.fontHeight + 12);
                    g.setColor(5912584);
                    g.drawString(this.detailText, 6, GameCanvas.screenHeight - GameCanvas.wideCharWidth - 6, 0);
                    return;
                }
                break;
            case 10:
                this.dialogList.paint(g);
                return;
            case 11: {
                // volume bar
                int x = GameCanvas.screenWidth / 2 - 30;
                // Panel 60 wide and centred. With font height 12 and padding 4 it is 20 high.
                int h = GameCanvas.fontHeight + (this.rowPadding << 1);
                int y = GameCanvas.screenHeight / 2 - h / 2;
                ResourceLoader.painter.paint(g, x, y, 60, h);
                g.setColor(65280);

                // One bar per volume step, 4 wide at a 5-pixel pitch. At the cap of 10 the last
                // bar covers x+50 to x+53, inside the 60-wide panel.
                for(int i = 0; i < SoundHub.playCount; ++i) {
                    g.fillRect(x + 5 + i * 5, y + 6, 4, h - 12);
                }

                break;
            }
            case 12: {
                // scrollable help text
                String helpText = BeginMidlet.helpText;
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Text starts 20 pixels down and moves up one line per scroll step. With font
                // height 15 and scrollPos -3, yOff = 20 - 3*16 = -28, and the clip below hides
                // lines above the box.
                int yOff = 20 + this.scrollPos * (GameCanvas.fontHeight + 1);
                this.listHeight = GameCanvas.screenHeight - 40;
                // With screen height 320 the box is 280 high, and with font height 15 it holds
                // 280/16 = 17 lines.
                int linesPerPage = this.listHeight / (GameCanvas.fontHeight + 1);
                ResourceLoader.painter.paint(g, 10, 15, GameCanvas.screenWidth - 20, this.listHeight + 10);
                g.fillTriangle(GameCanvas.screenWidth - 20, 20, GameCanvas.screenWidth - 25, 25, GameCanvas.screenWidth - 15, 25);
                int arrowBottom = GameCanvas.screenHeight - 20;
                g.fillTriangle(GameCanvas.screenWidth - 20, arrowBottom, GameCanvas.screenWidth - 25, arrowBottom - 5, GameCanvas.screenWidth - 15, arrowBottom - 5);
                g.fillRect(GameCanvas.screenWidth - 24, 30, 8, this.listHeight - 20);
                g.setClip(0, 20, GameCanvas.screenWidth, this.listHeight);
                g.setColor(0, 0, 0);
                GameUtils.drawWrappedText(g, helpText, 15, yOff, GameCanvas.screenWidth - 40, 20);
                g.setColor(-16711936);
                int overflow;
                // GameUtils.lineCount is read after drawWrappedText in this frame, so it counts
                // the lines just laid out. Text that fits gives an overflow of 0.
                if ((overflow = GameUtils.lineCount - linesPerPage) < 0) {
                    overflow = 0;
                }

                // The track is listHeight-20 high and is split into overflow+1 thumb positions.
                // With 20 lines and 17 per page, overflow = 3 and thumbH = 260/4 = 65. At
                // scrollPos -3 the thumb is at y 30+195 = 225, ending at the track bottom of 290.
                int thumbH = (this.listHeight - 20) / (overflow + 1);
                g.fillRect(GameCanvas.screenWidth - 24, -this.scrollPos * thumbH + 30, 8, thumbH + 1);
                // This reduces to lineCount + scrollPos > linesPerPage. With 20 lines, 17 per page
                // and scrollPos -3, 17 > 17 is false, so scrolling down stops at the last page.
                if ((GameUtils.lineCount + this.scrollPos) * (GameCanvas.fontHeight + 1) > (GameCanvas.fontHeight + 1) * linesPerPage) {
                    this.canScrollDown = true;
                } else {
                    this.canScrollDown = false;
                }

                g.setColor(-1);
                g.drawString("返回", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 40);
                return;
            }
            default:
                break;
        }

    }

    /**
     * Does nothing per frame. All state changes come from handleInput and onEvent.
     */
    public final void update() {
    }

    public final void handleInput() {
        // List states hand input to their ItemMenu, which reports back through onEvent. States 3,
        // 11 and 12 read KeyConfig flags directly.
        switch (this.state) {
            // State 1 breaks out to the shared mainMenu.handleInput at the end.
            case 1:
                break;
            case 2:
                this.partyList.handleInput();
                return;
            case 3:
                // Mask 524288 leaves the stats view for the party list.
                if (KeyConfig.consumeFlags(524288)) {
                    this.state = 2;
                    return;
                }

                return;
            case 4:
                this.equipCategoryList.handleInput();
                return;
            case 5:
                return;
            case 9:
                this.itemList.handleInput();
                return;
            case 10:
                this.dialogList.handleInput();
                return;
            case 11:
                // Mask 65536 raises and 32768 lowers SoundHub.playCount, clamped to 0..10. Both
                // are tested with isFlagSet, not consumeFlags.
                if (KeyConfig.isFlagSet(65536)) {
                    ++SoundHub.playCount;
                    if (SoundHub.playCount > 10) {
                        SoundHub.playCount = 10;
                    }

                    SoundHub.getInstance();
                    return;
                }

                if (KeyConfig.isFlagSet(32768)) {
                    --SoundHub.playCount;
                    if (SoundHub.playCount < 0) {
                        SoundHub.playCount = 0;
                    }

                    SoundHub.getInstance();
                    return;
                }

                // Mask 655360 closes the volume bar back to the dialog state 10.
                if (KeyConfig.consumeFlags(655360)) {
                    this.state = 10;
                }

                return;
            case 12:
                // Leaving help goes to state 10. Scrolling is still checked in the same call.
                if (KeyConfig.consumeFlags(524288)) {
                    this.state = 10;
                }

                // Scrolling down makes scrollPos more negative and is allowed only while paint
                // found more lines below. Scrolling up stops at 0.
                if (this.canScrollDown && KeyConfig.consumeFlags(16896)) {
                    --this.scrollPos;
                }

                if (this.scrollPos < 0 && KeyConfig.consumeFlags(8200)) {
                    ++this.scrollPos;
                }

                return;
            default:
                return;
        }

        this.mainMenu.handleInput();
    }

    public final void onEvent(int eventType, int choice, int arg) {
        // eventType 131136 carries a chosen row (choice) and its value (arg). 524288 goes back. In
        // state 9, 8200 and 16896 move the selection. For dialogs, arg carries the retState passed
        // to showOptions.
        switch (this.state) {
            case 1:
                // Rows 3, 4 and 5 open the party list. 6, 8 and 9 open dialogs whose retState (6,
                // 8, 102) tells state 10 which menu answered. 7 shows the text of task 0.
                if (eventType == 131136) {
                    if (choice != 3 && choice != 4 && choice != 5) {
                        if (choice == 6) {
                            this.showOptions(new String[]{"药品", "装备"}, 6);
                        } else if (choice == 7) {
                            TaskInfo task = BeginMidlet.taskScreen.findTask(0);
                            BeginMidlet.showMessage(task.description, 0, 500);
                        } else if (choice == 8) {
                            this.showOptions(new String[]{"存档", "读档", "帮助", "声音"}, 8);
                        } else if (choice == 9) {
                            this.showOptions(new String[]{"确定", "取消"}, 102);
                        }
                    } else {
                        this.showHeroList();
                    }

                    // menuRow records the main-menu row. Later states branch on it.
                    this.menuRow = choice;
                    return;
                }

                // Closing the main menu resets it and notifies the parent with this widget's
                // depth.
                if (eventType == 524288) {
                    this.state = 0;
                    this.menuRow = 0;
                    this.parent.onEvent(this.depth, 0, 0);
                    return;
                }
                break;
            case 2:
                if (eventType == 131136) {
                    // choice indexes BeginMidlet.getRoles() in the same order showHeroList built
                    // the rows.
                    this.selectedHero = BeginMidlet.getRoles()[choice];
                    // menuRow holds the main-menu row that opened the hero list. Row 5 lists
                    // getEquipStatValues, row 6 asks to confirm using the item in selectedId, and
                    // rows 3 and 4 become the next state directly.
                    if (this.menuRow == 5) {
                        this.showItemList(this.selectedHero.getEquipStatValues(), this.selectedHero.getEquipStats().getNames(), 17);
                        if (this.selectedHero.getEquipStatValues().length > 0) {
                            this.detailText = Magic.loadTip(this.selectedHero.getEquipStatValues()[0]);
                        }

                        this.subMode = 5;
                        this.itemList.inputMode = 1;
                        return;
                    }

                    if (this.menuRow == 6) {
                        this.showOptions(new String[]{"使用", "取消"}, 101);
                        return;
                    }

                    // Row 3 opens the stats view and row 4 the equipment slots, because those row
                    // numbers are also the state numbers.
                    this.state = this.menuRow;
                    return;
                }

                if (eventType == 524288) {
                    this.state = this.mainState;
                    // Cancelling returns to the state recorded by showHeroList. In the item flow
                    // the counts may have changed, so the labels are rebuilt from
                    // Hero.typeOneTable.
                    if (this.menuRow == 6) {
                        this.itemLabels = GameUtils.toStringArray(Hero.typeOneTable.counts);
                        return;
                    }
                }
                break;
            case 3:
                return;
            case 4:
                // choice is the slot category (0..4). The list holds the inventory equipment of
                // that kind which passes the level test, with an unequip entry (-1) first.
                if (eventType == 131136) {
                    Hero hero = this.selectedHero;
                    int[] idsOfType = filterEquipmentByKind(choice);
                    int[] values = new int[0];

                    for(int i = 0; i < idsOfType.length; ++i) {
                        int level = EquipData.getEquipLevel(idsOfType[i]);
                        // An item passes when its level equals getIndex() % 100 or getLevel(), or
                        // is 5. For example, a hero whose getIndex() is 102 may use level-2 items.
                        if (level == hero.getIndex() % 100 || level == hero.getLevel() || level == 5) {
                            values = GameUtils.expandArray(values, 1);
                            values[values.length - 1] = idsOfType[i];
                        }
                    }

                    // first entry (-1) means "unequip"
                    int[] newIds = new int[values.length + 1];
                    newIds[0] = -1;

                    for(int i = 0; i < values.length; ++i) {
                        newIds[i + 1] = values[i];
                    }

                    String[] names = new String[newIds.length];
                    names[0] = "卸下装备";

                    for(int i = 1; i < names.length; ++i) {
                        names[i] = EquipData.getEquipName(newIds[i]);
                    }

                    // showItemList records prevState 4, so going back from the item list returns
                    // to the slot view. subMode 1 is set afterwards to show equipment
                    // descriptions.
                    this.showItemList(newIds, names, 0);
                    this.detailText = "";
                    this.subMode = 1;
                    hero = this.selectedHero;
                    int[] filtered = filterEquipmentByKind(choice);
                    int[] ids = Hero.typeTwoTable.ids;
                    int[] counts = Hero.typeTwoTable.counts;
                    int[] kindCounts = new int[0];

                    for(int i = 0; i < ids.length; ++i) {
                        if (EquipData.getEquipKind(ids[i]) == choice) {
                            int[] tmp = new int[kindCounts.length + 1];

                            for(int j = 0; j < kindCounts.length; ++j) {
                                tmp[j] = kindCounts[j];
                            }

                            tmp[kindCounts.length] = counts[i];
                            kindCounts = tmp;
                        }
                    }

                    int[] usableCounts = new int[0];

                    // filtered and kindCounts come from the same pass over Hero.typeTwoTable with
                    // the same kind test, so index i names one item in both. The level test
                    // repeats the earlier one, so usableCounts lines up with values.
                    for(int i = 0; i < kindCounts.length; ++i) {
                        int level = EquipData.getEquipLevel(filtered[i]);
                        if (level == hero.getIndex() % 100 || level == hero.getLevel() || level == 5) {
                            int[] tmp = usableCounts;
                            usableCounts = new int[usableCounts.length + 1];

                            for(int j = 0; j < tmp.length; ++j) {
                                usableCounts[j] = tmp[j];
                            }

                            usableCounts[tmp.length] = kindCounts[i];
                        }
                    }

                    // Counts are shifted down one place behind a blank first label, so each count
                    // sits beside its item after the unequip row.
                    this.itemLabels = GameUtils.toStringArray(usableCounts);
                    String[] labels = this.itemLabels;
                    this.itemLabels = new String[newIds.length + 1];
                    this.itemLabels[0] = "";

                    for(int i = 0; i < labels.length; ++i) {
                        this.itemLabels[i + 1] = labels[i];
                    }

                    return;
                }

                // Leaving the slot view drops the cached slot names and moves the selection back
                // to the first category.
                if (eventType == 524288) {
                    this.state = 2;
                    this.slotNames = null;
                    this.equipCategoryList.selectFirst(0);
                    return;
                }
                break;
            case 5:
                if (eventType == 524288) {
                    this.state = 2;
                    this.equipCategoryList.selectFirst(0);
                    return;
                }
                break;
            case 9:
                // Selections act first on menuRow (equip, task text or using an item), then on
                // prevState for the shop lists.
                if (eventType == 131136) {
                    if (this.menuRow == 4) {
                        // arg -1 is the unequip row, so the slot from the selected category is
                        // cleared. Either way, slotNames is cleared so the slot view reloads the
                        // names.
                        if (arg == -1) {
                            this.state = this.menuRow;
                            MenuEntry item = this.equipCategoryList.getSelected();
                            this.selectedHero.unequipSlot(item.index);
                            this.slotNames = null;
                        } else {
                            this.state = this.menuRow;
                            this.selectedHero.equip(arg);
                            this.slotNames = null;
                        }
                    } else if (this.menuRow == 7) {
                        TaskInfo task = BeginMidlet.taskScreen.findTask(arg);
                        BeginMidlet.showMessage(task.description, 0, 500);
                    } else if (this.menuRow == 6 && this.subMode == 0 && Hero.typeOneTable.ids.length > 0) {
                        this.showHeroList();
                        this.selectedId = arg;
                    }

                    if (this.prevState == 19) {
                        int needMoney;
                        // Prices come from PhysicsRecord.getPrice for filter 0 and from
                        // EquipData.getEquipPrice otherwise. loadItems, loadFilteredItems and both
                        // confirm paths use the same pair, so change them together.
                        if (this.itemFilter == 0) {
                            needMoney = PhysicsRecord.getPrice(arg);
                        } else {
                            needMoney = EquipData.getEquipPrice(arg);
                        }

                        // A price above the current money shows a message and leaves the list
                        // open. An equal amount is allowed, leaving 0.
                        if (Hero.money - needMoney < 0) {
                            BeginMidlet.showMessage("金钱不够", 1, 500);
                            break;
                        }

                        // The confirm dialog's retState is 19 or 20, so state 10 knows whether the
                        // answer buys or sells.
                        this.showOptions(new String[]{"确定", "取消"}, this.prevState);
                        this.selectedId = arg;
                        return;
                    }

                    if (this.prevState == 20 && this.shopItemIds.length > 0) {
                        this.showOptions(new String[]{"确定", "取消"}, this.prevState);
                        this.selectedId = arg;
                        return;
                    }
                    break;
                }

                // Only the two move events fall through to the detail update below. 524288 goes
                // back, and other codes are ignored.
                if (eventType != 8200 && eventType != 16896) {
                    if (eventType == 524288) {
                        this.state = this.prevState;
                        // Leaving a buy or sell list also tells the parent and sets returnFlag.
                        // Other lists just return to prevState.
                        if (this.prevState != 19 && this.prevState != 20 || this.parent == null) {
                            break;
                        }

                        this.parent.onEvent(this.depth, 0, 0);
                        this.returnFlag = 1;
                        return;
                    }
                    break;
                }

                // After the move, arg is the new row's value. The detail text is looked up in the
                // table that matches subMode.
                GameUtils.layoutItems(this.itemList, eventType, choice);
                if (arg != -1) {
                    if (this.subMode == 0) {
                        this.detailText = PhysicsRecord.getDescription(arg);
                        return;
                    }

                    if (this.subMode == 1) {
                        this.detailText = EquipData.getEquipDescription(arg);
                        return;
                    }

                    if (this.subMode == 2) {
                        this.detailText = TaskTexts.getTaskName(arg);
                        return;
                    }

                    if (this.subMode == 5 && this.itemList.getItemCount() > 0) {
                        this.detailText = Magic.loadTip(arg);
                        return;
                    }
                    break;
                }

                // arg -1 (the unequip row) clears the detail line.
                this.detailText = "";
                return;
            case 10:
                // Selections are routed by arg, the retState given to showOptions. Codes 8, 81 and
                // 82 handle saving and loading, 6 the inventory, 100 and 101 item use, 19 and 20
                // buy and sell, 102 the confirm from main-menu row 9, and 200 is handled by the
                // parent.
                if (eventType == 131136) {
                    if (arg == 8) {
                        if (choice == 0) {
                            // Choices from the retState-8 menu use slot 0. The 81 and 82 paths
                            // below take the slot from choice.
                            SaveManager.saveMap(0);
                            BeginMidlet.showMessage("存档成功", 0, 500);
                            return;
                        }

                        if (choice == 1) {
                            // A successful load notifies the parent before the message. A failed
                            // load keeps the dialog open.
                            if (SaveManager.loadMap(0)) {
                                this.parent.onEvent(this.depth, 0, 0);
                                BeginMidlet.showMessage("读档成功", 0, 500);
                                return;
                            }

                            BeginMidlet.showMessage("没有存档", 0, 500);
                            return;
                        }

                        if (choice == 3) {
                            // With music on, this branch turns it off and stops the player.
                            if (GameCanvas.musicOn) {
                                SplashScreen.soundOn = false;
                                GameCanvas.musicOn = false;
                                SoundHub.getInstance().stop();
                                BeginMidlet.showMessage("音乐关", 0, 500);
                                return;
                            }

                            // Turning music on also sets GameCanvas.pendingReload and
                            // pendingResume.
                            SplashScreen.soundOn = true;
                            GameCanvas.musicOn = true;
                            GameCanvas.pendingReload = true;
                            GameCanvas.pendingResume = true;
                            BeginMidlet.showMessage("音乐开", 0, 500);
                            return;
                        }

                        // The help view starts wherever scrollPos was left last time.
                        if (choice == 2) {
                            this.state = 12;
                            return;
                        }
                        break;
                    }

                    if (arg == 81) {
                        SaveManager.saveMap(choice);
                        BeginMidlet.showMessage("存档成功", 0, 500);
                        return;
                    }

                    if (arg == 82) {
                        if (SaveManager.loadMap(choice)) {
                            this.parent.onEvent(this.depth, 0, 0);
                            BeginMidlet.showMessage("读档成功", 0, 500);
                            return;
                        }

                        BeginMidlet.showMessage("没有存档", 0, 500);
                        return;
                    }

                    // Inventory menu: choice 0 lists consumables with counts, 1 lists equipment
                    // with counts, 2 lists task entries with no labels. Empty tables show a
                    // message instead of an empty list.
                    if (arg == 6) {
                        if (choice == 0) {
                            if (Hero.typeOneTable.ids.length > 0) {
                                this.showItemList(Hero.typeOneTable.ids, Hero.typeOneTable.getNames(), 0);
                                this.itemLabels = GameUtils.toStringArray(Hero.typeOneTable.counts);
                                this.detailText = PhysicsRecord.getDescription(Hero.typeOneTable.ids[0]);
                                this.subMode = choice;
                                this.itemList.inputMode = 1;
                                return;
                            }

                            BeginMidlet.showMessage("没有物品", 0, 500);
                            return;
                        }

                        if (choice == 1) {
                            if (Hero.typeTwoTable.ids.length > 0) {
                                this.showItemList(Hero.typeTwoTable.ids, Hero.typeTwoTable.getNames(), 0);
                                this.itemLabels = GameUtils.toStringArray(Hero.typeTwoTable.counts);
                                this.detailText = EquipData.getEquipDescription(Hero.typeTwoTable.ids[0]);
                                this.subMode = choice;
                                this.itemList.inputMode = 1;
                                return;
                            }

                            BeginMidlet.showMessage("没有装备", 0, 500);
                            return;
                        }

                        if (choice == 2) {
                            // This list is shown even when the table is empty. The detail line is
                            // filled only when an entry exists.
                            this.showItemList(Hero.typeThreeTable.ids, Hero.typeThreeTable.getNames(), 17);
                            if (Hero.typeThreeTable.ids.length > 0) {
                                this.detailText = TaskTexts.getTaskName(Hero.typeThreeTable.ids[0]);
                                return;
                            }
                        }
                        break;
                    }

                    // choice picks the hero by party index, and one of the item in selectedId is
                    // used and removed.
                    if (arg == 100) {
                        this.selectedHero = BeginMidlet.getRoles()[choice];
                        this.selectedHero.applyItemEffect(this.selectedId);
                        Hero.typeOneTable.remove(this.selectedId, 1);
                        return;
                    }

                    if (arg != 19) {
                        if (arg == 20) {
                            // Selling gives half the price, rounded down, for one item: a price of
                            // 15 pays 7.
                            if (choice == 0) {
                                if (this.subMode == 0) {
                                    Hero.typeOneTable.remove(this.selectedId, 1);
                                    Hero.money += PhysicsRecord.getPrice(this.selectedId) / 2;
                                    this.state = this.savedState;
                                    int c;
                                    // When the last one is sold, the list is rebuilt without that
                                    // item. Otherwise only the selected row's label is rewritten
                                    // with the new count.
                                    if ((c = Hero.typeOneTable.getCount(this.selectedId)) <= 0) {
                                        this.loadFilteredItems(this.itemFilter);
                                        break;
                                    }

                                    // itemPrices is indexed by itemList.selectedIndex, which
                                    // relies on the rows following shopItemIds order from
                                    // loadFilteredItems.
                                    this.itemLabels[this.itemList.selectedIndex] = new StringBuffer().append(this.itemPrices[this.itemList.selectedIndex] / 2).append("  x").append(c).toString();
                                    return;
                                }

                                if (this.subMode == 1) {
                                    Hero.typeTwoTable.remove(this.selectedId, 1);
                                    Hero.money += EquipData.getEquipPrice(this.selectedId) / 2;
                                    this.state = this.savedState;
                                    int c = Hero.typeTwoTable.getCount(this.selectedId);
                                    if (Hero.typeTwoTable.getCount(this.selectedId) <= 0) {
                                        this.loadFilteredItems(this.itemFilter);
                                        break;
                                    }

                                    this.itemLabels[this.itemList.selectedIndex] = new StringBuffer().append(this.itemPrices[this.itemList.selectedIndex] / 2).append("  x").append(c).toString();
                                    return;
                                }
                                break;
                            }

                            // Any other choice in the sell dialog returns to the list without a
                            // sale.
                            this.state = this.savedState;
                            return;
                        }

                        // The flags are set from musicOn before the parent is told: event 10 for
                        // choice 0 and 1 for choice 1.
                        if (arg == 200) {
                            GameCanvas.active = true;
                            if (GameCanvas.musicOn) {
                                GameCanvas.pendingReload = true;
                                GameCanvas.pendingResume = true;
                            } else {
                                GameCanvas.pendingReload = false;
                                GameCanvas.pendingResume = false;
                            }

                            if (choice == 0) {
                                this.parent.onEvent(this.depth, 10, 0);
                                return;
                            }

                            if (choice == 1) {
                                this.parent.onEvent(this.depth, 1, 0);
                                return;
                            }

                            if (choice == 2) {
                                return;
                            }
                            break;
                        }

                        // Confirming use applies the item to selectedHero and removes one. It then
                        // returns to the party list with the dialog reset to the saved inventory
                        // options, so the next hero can be picked.
                        if (arg == 101) {
                            if (choice == 0) {
                                this.selectedHero.applyItemEffect(this.selectedId);
                                Hero.typeOneTable.remove(this.selectedId, 1);
                                this.state = 2;
                                this.dialogList.clear();
                                this.dialogList.setOptions(this.pendingOptions, this.pendingOptionId);
                                // When none are left, the party list is skipped and the consumable
                                // list is rebuilt from the table, going back to mainState recorded
                                // by showHeroList.
                                if (Hero.typeOneTable.getCount(this.selectedId) <= 0) {
                                    this.state = this.mainState;
                                    this.itemList.clear();
                                    this.itemList.setItemsWithDefault(Hero.typeOneTable.ids, Hero.typeOneTable.getNames(), 0);
                                    this.itemLabels = GameUtils.toStringArray(Hero.typeOneTable.counts);
                                    this.detailText = "";
                                    if (Hero.typeOneTable.ids.length > 0) {
                                        this.detailText = PhysicsRecord.getDescription(Hero.typeOneTable.ids[0]);
                                        return;
                                    }
                                }
                                break;
                            }

                            this.state = 2;
                            this.dialogList.clear();
                            this.dialogList.setOptions(this.pendingOptions, this.pendingOptionId);
                            return;
                        }

                        // Confirm from main-menu row 9: yes notifies the parent with 1, anything
                        // else restores the earlier state.
                        if (arg == 102) {
                            if (choice == 0) {
                                this.parent.onEvent(this.depth, 1, 0);
                                return;
                            }

                            this.state = this.savedState;
                            return;
                        }
                        break;
                    }

                    // arg == 19: buy confirmation
                    if (choice != 0) {
                        this.state = this.savedState;
                        return;
                    }

                    // Buying adds one to the matching table and takes the full price. The code
                    // then falls through to restore savedState, returning to the shop list.
                    if (this.subMode == 0) {
                        Hero.typeOneTable.add(this.selectedId, 1);
                        Hero.money -= PhysicsRecord.getPrice(this.selectedId);
                    } else {
                        if (this.subMode != 1) {
                            break;
                        }

                        Hero.typeTwoTable.add(this.selectedId, 1);
                        Hero.money -= EquipData.getEquipPrice(this.selectedId);
                    }
                } else {
                    // The 524288 event does nothing for the 200 dialog. For the 101 dialog it
                    // returns to the party list.
                    if (eventType != 524288 || arg == 200) {
                        break;
                    }

                    if (arg == 101) {
                        this.state = 2;
                        this.dialogList.clear();
                        this.dialogList.setOptions(this.pendingOptions, this.pendingOptionId);
                        return;
                    }

                    // A dialog that replaced another reopens the saved options once instead of
                    // closing.
                    if (this.optionsQueued) {
                        this.showOptions(this.pendingOptions, this.pendingOptionId);
                        this.optionsQueued = false;
                        return;
                    }
                }

                // The dialog closes to the state that was current when it was opened.
                this.state = this.savedState;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the ids in Hero.typeTwoTable whose kind matches, in inventory order. No match gives an
     * empty array, never null.
     */
    private static int[] filterEquipmentByKind(int kind) {
        int[] ids = Hero.typeTwoTable.ids;
        int[] result = new int[0];

        for(int i = 0; i < ids.length; ++i) {
            if (EquipData.getEquipKind(ids[i]) == kind) {
                // The result grows by one element per match, so its length equals the number of
                // matching ids.
                int[] tmp = new int[result.length + 1];

                int j;
                for(j = 0; j < result.length; ++j) {
                    tmp[j] = result[j];
                }

                tmp[result.length] = ids[i];
                result = tmp;
            }
        }

        return result;
    }

    /**
     * Builds the buy list from the database: filter 0 reads the consumable ids, 1 keeps equipment
     * of kind 0, 2 keeps every other kind, and 3 keeps all equipment. Other filters give an empty
     * list.
     */
    public final void loadItems(int filter) {
        this.itemFilter = filter;
        this.menuRow = 0;
        String[] lines = null;
        if (filter == 0) {
            lines = TextLookup.readFirstColumn("/gamedb/physic.db", 0);
            this.shopItemIds = GameUtils.parseIntArray(lines);
        } else {
            lines = TextLookup.readFirstColumn("/gamedb/equip.db", 0);
            int[] filtered = new int[0];

            for(int i = 0; i < lines.length; ++i) {
                if (filter == 1) {
                    int id = Integer.parseInt(lines[i]);
                    if (EquipData.getEquipKind(id) == 0) {
                        filtered = GameUtils.append(filtered, id);
                    }
                } else if (filter == 2) {
                    int id = Integer.parseInt(lines[i]);
                    if (EquipData.getEquipKind(id) != 0) {
                        filtered = GameUtils.append(filtered, id);
                    }
                } else if (filter == 3) {
                    // Filter 3 parses the whole column again on each pass. The result is the same
                    // full id list.
                    filtered = GameUtils.parseIntArray(lines);
                }
            }

            this.shopItemIds = filtered;
        }

        // Prices and names are looked up from the table that matches the filter, index by index
        // with shopItemIds.
        int[] prices = new int[this.shopItemIds.length];
        String[] names = new String[this.shopItemIds.length];

        for(int i = 0; i < this.shopItemIds.length; ++i) {
            if (this.itemFilter == 0) {
                prices[i] = PhysicsRecord.getPrice(this.shopItemIds[i]);
                names[i] = PhysicsRecord.getName(this.shopItemIds[i]);
            } else {
                prices[i] = EquipData.getEquipPrice(this.shopItemIds[i]);
                names[i] = EquipData.getEquipName(this.shopItemIds[i]);
            }
        }

        // The state must be 19 before showItemList, which copies it into prevState. prevState 19
        // is what routes selections to the buy confirmation in onEvent and shows the money
        // strip in paint.
        this.state = 19;
        this.showItemList(this.shopItemIds, names, 0);
        // An empty buy list leaves subMode at -1 from showItemList, so no detail panel is drawn.
        if (this.shopItemIds.length > 0) {
            if (this.itemFilter == 0) {
                this.detailText = PhysicsRecord.getDescription(this.shopItemIds[0]);
                this.subMode = 0;
            } else {
                this.subMode = 1;
                this.detailText = EquipData.getEquipDescription(this.shopItemIds[0]);
            }
        }

        // Buy labels are the full prices, one per row.
        this.itemLabels = GameUtils.toStringArray(prices);
        this.itemList.inputMode = 1;
    }

    /**
     * Builds the sell list from the inventory tables instead of the database. shopItemIds,
     * quantities and itemPrices are filled in the same order so they share row indices with the
     * list.
     */
    public final void loadFilteredItems(int filter) {
        this.itemFilter = filter;
        this.menuRow = 0;
        int[] quantities = new int[0];
        this.shopItemIds = new int[0];
        int i;
        int[] ids;
        int[] counts;
        // Filter 0 takes every consumable. Higher filters split equipment by kind the same way
        // loadItems does.
        if (this.itemFilter == 0) {
            ids = Hero.typeOneTable.ids;
            counts = Hero.typeOneTable.counts;

            for(i = 0; i < ids.length; ++i) {
                this.shopItemIds = GameUtils.append(this.shopItemIds, ids[i]);
                quantities = GameUtils.append(quantities, counts[i]);
            }
        } else {
            ids = Hero.typeTwoTable.ids;
            counts = Hero.typeTwoTable.counts;

            for(i = 0; i < ids.length; ++i) {
                if (this.itemFilter == 1) {
                    if (EquipData.getEquipKind(ids[i]) == 0) {
                        this.shopItemIds = GameUtils.append(this.shopItemIds, ids[i]);
                        quantities = GameUtils.append(quantities, counts[i]);
                    }
                } else if (this.itemFilter == 2) {
                    if (EquipData.getEquipKind(ids[i]) != 0) {
                        this.shopItemIds = GameUtils.append(this.shopItemIds, ids[i]);
                        quantities = GameUtils.append(quantities, counts[i]);
                    }
                } else if (this.itemFilter == 3) {
                    // Filter 3 takes the table's arrays themselves rather than copies built with
                    // append.
                    this.shopItemIds = ids;
                    quantities = counts;
                }
            }
        }

        this.itemPrices = new int[this.shopItemIds.length];
        String[] itemNames = new String[this.shopItemIds.length];

        for(i = 0; i < this.shopItemIds.length; ++i) {
            if (this.itemFilter == 0) {
                this.itemPrices[i] = PhysicsRecord.getPrice(this.shopItemIds[i]);
                itemNames[i] = PhysicsRecord.getName(this.shopItemIds[i]);
            } else {
                this.itemPrices[i] = EquipData.getEquipPrice(this.shopItemIds[i]);
                itemNames[i] = EquipData.getEquipName(this.shopItemIds[i]);
            }
        }

        this.state = 20;
        this.showItemList(this.shopItemIds, itemNames, 0);
        if (this.shopItemIds.length > 0) {
            if (this.itemFilter == 0) {
                this.detailText = PhysicsRecord.getDescription(this.shopItemIds[0]);
                this.subMode = 0;
            } else {
                this.subMode = 1;
                this.detailText = EquipData.getEquipDescription(this.shopItemIds[0]);
            }
        } else {
            // An empty sell list shows a detail panel with a fixed text, using subMode 10, which
            // no lookup in onEvent matches.
            this.subMode = 10;
            this.detailText = "无";
        }

        this.itemLabels = new String[this.shopItemIds.length];

        for(i = 0; i < this.itemLabels.length; ++i) {
            // Each label is half price and count. A price of 30 with 2 held shows "15  x2".
            this.itemLabels[i] = new StringBuffer().append(this.itemPrices[i] / 2).append("  x").append(quantities[i]).toString();
        }

        this.itemList.inputMode = 1;
    }

    /**
     * Reuses one party list and rebuilds its rows each time, so changes to the party are picked
     * up.
     */
    private void showHeroList() {
        if (this.partyList == null) {
            this.partyList = new ItemMenu();
            this.partyList.setListener(this);
        }

        this.partyList.clear();
        // The panel is three wide characters plus 8 pixels wide, centred. With 3 heroes and font
        // height 12 it is 13*3+8 = 47 high, with rows at yy+4, yy+18 and yy+32.
        int xx = GameCanvas.screenWidth / 2 - GameCanvas.wideCharWidth * 3 / 2 - 4;
        int ww = GameCanvas.wideCharWidth * 3 + 8;
        int hh = (GameCanvas.fontHeight + 1) * BeginMidlet.getRoles().length + 8;
        int yy = GameCanvas.screenHeight / 2 - hh / 2;
        this.partyList.setPanel(ResourceLoader.painter, xx, yy, ww, hh, 1);
        MenuEntry[] items = new MenuEntry[BeginMidlet.getRoles().length];

        for(int i = 0; i < items.length; ++i) {
            items[i] = new MenuEntry();
            items[i].text = BeginMidlet.getRoles()[i].getLabel();
            items[i].index = i;
            items[i].value = BeginMidlet.getRoles()[i].getIndex();
            // Each row's value is the hero's getIndex(), and its index is its position in
            // getRoles().
            items[i].setPosition(GameCanvas.screenWidth / 2, yy + 4 + (GameCanvas.fontHeight + 2) * i);
            items[i].align = 1 | 16;
            items[i].setIcon(ResourceLoader.iconPainter, GameCanvas.wideCharWidth * 3 / 2 + 1, 1, GameCanvas.wideCharWidth * 3 + 1 * 2, GameCanvas.fontHeight + 1 * 2);
            this.partyList.addItem(items[i]);
        }

        this.partyList.linkItems();
        // The current state is saved first, so the 524288 event in state 2 can return to the menu
        // or list that opened the party list.
        this.mainState = this.state;
        this.state = 2;
    }

    /**
     * Opens the item list, recording the current state as prevState. Callers that need a money
     * strip or buy/sell routing set state to 19 or 20 before calling.
     */
    private void showItemList(int[] itemIds, String[] names, int align) {
        if (this.itemList == null) {
            this.itemList = new ItemMenu();
            this.itemList.setListener(this);
        }

        this.itemList.clear();
        this.itemList.setItemsWithDefault(itemIds, names, align);
        this.prevState = this.state;
        this.state = 9;
        // Labels and detail are reset here. Callers set itemLabels, detailText and subMode after
        // this call.
        this.subMode = -1;
        this.detailText = "";
        this.itemLabels = null;
    }

    /**
     * Opens a dialog whose choices come back to onEvent with retState as arg. Where it returns
     * afterwards depends on the state it was opened from.
     */
    public final void showOptions(String[] options, int retState) {
        if (this.dialogList == null) {
            this.dialogList = new ItemMenu();
            this.dialogList.setListener(this);
        }

        this.dialogList.clear();
        this.dialogList.setOptions(options, retState);
        // From the party list, savedState and pendingOptions are left as they were, so closing
        // returns to the earlier saved state rather than to 2.
        if (this.state == 2) {
            this.state = 10;
            this.optionsQueued = false;
            return;
        }

        // From any other state outside a dialog, the options and the state are saved for the way
        // back.
        if (this.state != 10) {
            this.pendingOptions = options;
            this.pendingOptionId = retState;
            this.savedState = this.state;
            this.state = 10;
            this.optionsQueued = false;
            return;
        }

        // From an open dialog the new options replace the shown ones, and the flag makes the next
        // 524288 event reopen the saved options.
        this.optionsQueued = true;
    }

    /**
     * Builds the five-row equipment category list once and leaves the screen idle in state 0.
     */
    public GameScreen() {
        this.state = 4;
        if (this.equipCategoryList == null) {
            this.equipCategoryList = new ItemMenu();
            ItemMenu m = this.equipCategoryList;
            int w = GameCanvas.screenWidth;
            // Five rows of font height plus 2, and 4 pixels of padding top and bottom: with font
            // height 12 that is 70+8 = 78, centred on the screen.
            int h = 5 * (GameCanvas.fontHeight + 2) + 4 * 2;
            int y = GameCanvas.screenHeight / 2 - h / 2;
            m.setPanel(ResourceLoader.painter, 0, y, w, h, 1);
            String[] names = new String[]{"武器", "护腕", "衣服", "鞋子", "配饰"};
            MenuEntry[] list = new MenuEntry[5];

            for(int i = 0; i < list.length; ++i) {
                list[i] = new MenuEntry();
                list[i].text = names[i];
                list[i].index = i;
                list[i].setPosition(5, y + 4 + (GameCanvas.fontHeight + 2) * i);
                list[i].setIcon(ResourceLoader.iconPainter, 1, 1, GameCanvas.screenWidth - 4 * 2, GameCanvas.fontHeight + 1 * 2);
                m.addItem(list[i]);
            }

            m.linkItems();
            this.equipCategoryList.setListener(this);
        }

        // The widget starts idle. Callers set state or use the public entry points to open a view.
        this.state = 0;
    }
}
