/*
 * Writes and reads a game save per slot across several record stores. "record"+slot holds the map,
 * player and scene fields followed by the actor list, and "res"+slot holds money, the three item
 * tables and one task description. Each load method reads fields in exactly the order its save
 * counterpart writes them, so adding or moving a field means changing both sides. saveInventory
 * and loadInventory use the shared recordStore, which saveMap and loadMap open before calling them
 * and close afterwards. Role stores, the "rmsN" label list and a seven-byte buy record are handled
 * by separate methods.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;

public final class SaveManager {
    /**
     * Shared by saveMap, loadMap and the inventory helpers, which write to or read from it without
     * opening it themselves; the buy-record methods also reassign it.
     */
    private static RecordFile recordStore; //存储系统
    private static String rolePrefix = "role";
    /**
     * Forms part of every role store name and is stored as the last field of the map record, so a
     * loadMap changes which role stores later saveRole and loadRole calls use.
     */
    public static int saveVersion = 0;
    private static String resPrefix = "res";

    /**
     * * 保存地图文件变量
     * * 保存地图名变量
     * * 保存主角名变量
     * * 保存职业名称变量
     * * 保存主角所在地块的x位置
     * * 保存主角所在地块的y位置
     * * 保存是飞行还是地面
     * * 保存主角的方向
     */
    public static void saveMap(int slot) {
        recordStore = new RecordFile();
        // Deleting first means the slot is written into an empty store, not appended to old data.
        RecordFile.deleteStore("record" + slot);
        recordStore.open("record" + slot, 6);
        try {
            recordStore.writeUTF(MapScene.mapFile);
            recordStore.writeUTF(MapScene.mapName);
            recordStore.writeUTF(Player.lastImagePath);
            recordStore.writeUTF(Player.lastImageName);
            // loadMap reads these two ints back as the placePlayer arguments, x first and then y.
            recordStore.writeInt(MapScene.playerTileX());
            recordStore.writeInt(MapScene.playerTileY());
            recordStore.writeInt(MapScene.player.moveMode);
            recordStore.writeInt(MapScene.player.speed);
            // saveBoxState and saveData write their own blocks in the middle of the record;
            // loadBoxState and loadData must consume exactly the same bytes or every later field
            // is misread.
            MapScene.saveBoxState(recordStore);
            BeginMidlet.mapScreen.saveData(recordStore);
            recordStore.writeBoolean(MapScene.idleScriptEnabled);
            recordStore.writeInt(MapScene.idleMaxFrames);
            recordStore.writeInt(MapScene.idleMinFrames);
            recordStore.writeUTF(MapScene.idleScriptFile);
            recordStore.writeBoolean(MapScene.enemiesVisible);
            recordStore.writeInt(saveVersion);
        } catch (Exception e) {
            DebugLog.log("saveMap wrong");
            e.printStackTrace();
            // The actor list is not appended after missing fields, where loadMap would misread it.
            recordStore.close();
            return;
        }
        saveInventory();
        recordStore.close();
        // Resources go into a separate store, "res"+slot, and are written only after the record
        // store is closed.
        saveResources(slot);
    }

    /**
     * * 读取地图文件变量
     * * 读取地图名变量
     * * 读取主角名变量
     * * 读取职业名称变量
     * * 读取主角所在地块的x位置
     * * 读取主角所在地块的y位置
     * * 读取是飞行还是地面
     * * 读取主角的方向
     */
    public static boolean loadMap(int slot) {
        recordStore = new RecordFile();
        // A missing store returns false, and so does a read error after the store opens, though
        // the state read before the error stays.
        if (!recordStore.open("record" + slot, 1)) {
            DebugLog.log("没有存档");
            return false;
        }

        try {
            BeginMidlet.clearAndReset();
            // mapFile is read first because the scene is reset and the map loaded from it before
            // the player can be created and placed.
            MapScene.mapFile = recordStore.readUTF();
            MapScene.reset();
            BeginMidlet.mapScreen.loadMap(MapScene.mapFile);
            MapScene.mapName = recordStore.readUTF();
            Player.lastImagePath = recordStore.readUTF();
            Player.lastImageName = recordStore.readUTF();

            Player player = new Player();
            MapScene.setPlayer(player);
            // Java evaluates the two readInt calls left to right, so the first int is x and the
            // second y, in the order saveMap wrote them.
            MapScene.placePlayer(recordStore.readInt(), recordStore.readInt());
            MapScene.player.moveMode = recordStore.readInt();
            // The saved mode is inverted and the matching screen mode chosen: a saved 1 becomes 0
            // with flyMode, and any other value becomes 1 with landMode.
            if(player.moveMode == 1){
                player.moveMode = 0;
                BeginMidlet.mapScreen.flyMode();
            }else{
                player.moveMode = 1;
                BeginMidlet.mapScreen.landMode();
            }
            MapScene.player.setAction(recordStore.readInt());
            MapScene.loadBoxState(recordStore);
            BeginMidlet.mapScreen.loadData(recordStore);

            // The scene is rebuilt, centred and shown, and control is enabled, before the idle and
            // enemy fields are read from the rest of the record.
            MapScene.rebuildSprites();
            MapScene.centerCamera();
            BeginMidlet.getInstance().showMap();
            MapScene.controlEnabled = true;
            MapScene.setState(1);
            MapScene.focusMode = 1;
            MapScene.idleScriptEnabled = recordStore.readBoolean();
            MapScene.idleMaxFrames = recordStore.readInt();
            MapScene.idleMinFrames = recordStore.readInt();
            MapScene.idleScriptFile = recordStore.readUTF();
            // The idle countdown restarts at the saved minimum frame count, not at whatever point
            // it had reached when saved.
            MapScene.idleCountdown = MapScene.idleMinFrames;
            MapScene.enemiesVisible = recordStore.readBoolean();
            saveVersion = recordStore.readInt();
        } catch (Exception e) {
            DebugLog.log("loadMap wrong");
            e.printStackTrace();
            recordStore.close();
            return false;
        }
        // loadInventory keeps reading from the same store, starting where the map fields ended.
        boolean actorsRead = loadInventory();
        recordStore.close();
        // loadResources is evaluated first, so the res store is loaded even when the actor list
        // failed. The result is true only when both succeed, and a missing res store also counts
        // as success.
        return loadResources(slot) && actorsRead;
    }

    /**
     * * 保存需要保存的战士的index
     */
    public static void saveIndexList() {
        RecordFile recordFile = new RecordFile();
        // Store "rmsN" holds a count followed by that many ints taken from
        // ActorRegistry.saveLabels.
        RecordFile.deleteStore("rmsN");
        recordFile.open("rmsN", 6);

        try {
            int length;
            recordFile.writeInt(length = ActorRegistry.saveLabels.length);

            for (int i = 0; i < length; ++i) {
                recordFile.writeInt(ActorRegistry.saveLabels[i]);
            }
        } catch (Exception e) {
            // A write error is only printed; the store is still closed and may hold a partial
            // list.
            e.printStackTrace();
        } finally {
            recordFile.close();
        }
    }

    /**
     * * 获取需要保存的战士的index
     */
    public static void loadIndexList() {
        RecordFile recordFile = new RecordFile();
        // If the store is missing, saveLabels keeps its current array.
        if (recordFile.open("rmsN", 1)) {
            try {
                int count;
                // The array is replaced before its entries are read, so a read error leaves the
                // remaining entries at zero.
                ActorRegistry.saveLabels = new int[count = recordFile.readInt()];

                for (int i = 0; i < count; ++i) {
                    ActorRegistry.saveLabels[i] = recordFile.readInt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recordFile.close();
            }
        }
    }

    /**
     * * 保存战士的基本数值
     * * 保存装备的数值
     * * 保存装备状态
     * *
     *
     * @param id
     */
    public static void saveRole(int id) {
        int index;
        // When no actor has this id, nothing is written and the old store is kept.
        if ((index = ActorRegistry.findActorIndex(id)) != -1) {
            RecordFile recordFile = new RecordFile();
            String storeName;
            // The name is built by string concatenation, so saveVersion 2 and id 105 give
            // "role25". Ids with the same last two digits use the same store for a given version.
            RecordFile.deleteStore(storeName = rolePrefix + saveVersion + id % 100 + "");
            recordFile.open(storeName, 6);

            try {
                Hero hero = ActorRegistry.getActor(index);
                // Format: level, one int per equip slot, then the count of equip-stat ids
                // followed by the ids. loadRole reads it in this order.
                recordFile.writeInt(hero.getPower());
                for (int slot = 0; slot < hero.getEquipSlots().length; ++slot) {
                    recordFile.writeInt(hero.getEquipSlots()[slot]);
                }
                int statCount;
                recordFile.writeInt(statCount = hero.getEquipStats().ids.length);
                for (int k = 0; k < statCount; ++k) {
                    recordFile.writeInt(hero.getEquipStats().ids[k]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                recordFile.close();
            }
        }
    }

    /**
     * * 读取战士的基本数值 装备的数值 装备状态
     * * @param id
     */
    public static void loadRole(int id) {
        RecordFile recordFile = new RecordFile();
        // A missing role store only prints a message and leaves the registry as it was.
        if (!recordFile.open(rolePrefix + saveVersion + id % 100 + "", 1)) {
            System.out.println("读取失败");
        } else {
            try {
                Hero hero;
                (hero = new Hero()).loadStats(id);
                hero.advanceTo(recordFile.readInt());
                for (int slot = 0; slot < hero.getEquipSlots().length; ++slot) {
                    int itemId = recordFile.readInt();
                    // The bag count is taken before and after equip to see whether equip removed a
                    // copy from the bag.
                    int inBag = Hero.typeTwoTable.getCount(itemId);
                    hero.equip(itemId);
                    // The role wore the item when it was saved, so the copy equip took from the
                    // bag goes back.
                    if (Hero.typeTwoTable.getCount(itemId) < inBag) {
                        Hero.typeTwoTable.add(itemId, 1);
                    }
                }
                int count = recordFile.readInt();
                for (int k = 0; k < count; ++k) {
                    hero.getEquipStats().add(recordFile.readInt());
                }

                int index;
                // An actor already registered with this id is replaced in place; otherwise the
                // hero is appended.
                if ((index = ActorRegistry.findActorIndex(id)) != -1) {
                    ActorRegistry.actors.setElementAt(hero, index);
                } else {
                    ActorRegistry.addActor(hero);
                }
                // The index is looked up again after insertion, so the slot matches the hero's
                // actual position.
                hero.setSlot(ActorRegistry.findActorIndex(id));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                recordFile.close();
            }
        }
    }

    /**
     * * 保存 Hero 的 money
     * * 保存 typeOneTable 的键值对
     * * 保存 typeTwoTable 的键值对
     * * 保存 typeThreeTable 的键值对
     * * 保存第一个任务的任务描述字符串
     *
     * @param slot
     */
    private static void saveResources(int slot) {
        RecordFile recordFile = new RecordFile();
        RecordFile.deleteStore(resPrefix + slot);
        recordFile.open(resPrefix + slot, 6);

        try {
            // Format: money, then count and key/value pairs for typeOneTable, then the same for
            // typeTwoTable and typeThreeTable, then the description of task 0.
            recordFile.writeInt(Hero.money);

            recordFile.writeInt(Hero.typeOneTable.ids.length);
            for (int k = 0; k < Hero.typeOneTable.ids.length; ++k) {
                recordFile.writeInt(Hero.typeOneTable.ids[k]);
                recordFile.writeInt(Hero.typeOneTable.counts[k]);
            }

            recordFile.writeInt(Hero.typeTwoTable.ids.length);
            for (int k = 0; k < Hero.typeTwoTable.ids.length; ++k) {
                recordFile.writeInt(Hero.typeTwoTable.ids[k]);
                recordFile.writeInt(Hero.typeTwoTable.counts[k]);
            }

            // Task items have their own table, so it is saved as well.
            recordFile.writeInt(Hero.typeThreeTable.ids.length);
            for (int k = 0; k < Hero.typeThreeTable.ids.length; ++k) {
                recordFile.writeInt(Hero.typeThreeTable.ids[k]);
                recordFile.writeInt(Hero.typeThreeTable.counts[k]);
            }

            // Only task 0's description is saved, and loadResources writes the string it reads
            // back into that same task.
            recordFile.writeUTF(BeginMidlet.taskScreen.findTask(0).description);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            recordFile.close();
        }
    }

    /**
     * * 读取 Hero 的 money
     * * 读取 typeOneTable 的键值对
     * * 读取 typeTwoTable 的键值对
     * * 读取 typeThreeTable 的键值对
     * * 读取第一个任务的任务描述字符串
     *
     * @param slot
     */
    private static boolean loadResources(int slot) {
        RecordFile recordFile = new RecordFile();
        if (!recordFile.open(resPrefix + slot, 1)) {
            System.out.println("读取失败");
        } else {
            try {
                // The tables are cleared only when the store opened. If it is missing, the current
                // values stay and true is returned. A read error returns false.
                Hero.typeOneTable.clear();
                Hero.typeTwoTable.clear();
                Hero.typeThreeTable.clear();
                Hero.money = recordFile.readInt();

                int count = recordFile.readInt();
                for (int k = 0; k < count; ++k) {
                    // The two readInt calls run left to right, so each pair is read as id and then
                    // count, in the order saveResources wrote it.
                    Hero.typeOneTable.put(recordFile.readInt(), recordFile.readInt());
                }

                count = recordFile.readInt();
                for (int k = 0; k < count; ++k) {
                    Hero.typeTwoTable.put(recordFile.readInt(), recordFile.readInt());
                }

                count = recordFile.readInt();
                for (int k = 0; k < count; ++k) {
                    Hero.typeThreeTable.put(recordFile.readInt(), recordFile.readInt());
                }

                BeginMidlet.taskScreen.findTask(0).description = recordFile.readUTF();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                recordFile.close();
            }
        }
        return true;
    }

    /**
     * * 保存所有战士的数值、装备及装备状态
     */
    private static void saveInventory() {
        try {
            // Per actor: id, level, experience, attack, defense, one int per equip slot, then the equip-stat
            // count and the ids.
            int size = ActorRegistry.actors.size();
            // The count comes first so that loadInventory knows how many actor blocks follow.
            recordStore.writeInt(size);

            for (int i = 0; i < size; ++i) {
                Hero hero = ActorRegistry.getActor(i);
                recordStore.writeInt(hero.getIndex());
                recordStore.writeInt(hero.getPower());
                recordStore.writeInt(hero.getExperience());
                recordStore.writeInt(hero.getAttackPower());
                recordStore.writeInt(hero.getDefensePower());

                for (int slot = 0; slot < hero.getEquipSlots().length; ++slot) {
                    recordStore.writeInt(hero.getEquipSlots()[slot]);
                }

                int statCount = hero.getEquipStats().ids.length;
                recordStore.writeInt(statCount);
                for (int k = 0; k < statCount; ++k) {
                    recordStore.writeInt(hero.getEquipStats().ids[k]);
                }
            }
        } catch (IOException e) {
            // The error is logged and not rethrown, so saveMap still closes the store and writes
            // the resources, and the actor list in the store may be cut short.
            DebugLog.log("saveInventory wrong");
            e.printStackTrace();
        }
    }

    /**
     * * 读取所有战士的数值、装备及装备状态
     */
    private static boolean loadInventory() {
        try {
            // The registry is emptied before reading, so a read failure leaves only the actors
            // read up to that point.
            ActorRegistry.clearActors();
            int count = recordStore.readInt();

            for (int i = 0; i < count; ++i) {
                Hero hero;
                (hero = new Hero()).loadStats(recordStore.readInt());
                hero.advanceTo(recordStore.readInt());
                hero.setExperience(recordStore.readInt());
                int attack = recordStore.readInt();
                int defense = recordStore.readInt();
                for (int slot = 0; slot < hero.getEquipSlots().length; ++slot) {
                    // Unlike loadRole, no copy goes back to the bag here. In loadMap,
                    // loadResources runs afterwards and, when the res store opens, clears and
                    // refills typeTwoTable.
                    hero.equip(recordStore.readInt());
                }
                // The saved attack and defence already hold the equipment bonuses, so they are set
                // after equip has added them.
                hero.setAttack(attack);
                hero.setDefense(defense);
                int statCount = recordStore.readInt();
                for (int k = 0; k < statCount; ++k) {
                    hero.getEquipStats().add(recordStore.readInt());
                }
                // Because the registry was cleared, slot i is the position addActor gives this
                // hero.
                hero.setSlot(i);
                ActorRegistry.addActor(hero);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void storeBuyRecord(byte[] buyRecord) {
        recordStore = new RecordFile();
        // The buffer is set directly and flushed, so the bytes are stored exactly as given, and
        // the store is not deleted first.
        recordStore.open("buyRecord", 4);
        recordStore.recordBuffer = buyRecord;
        recordStore.bufferLength = buyRecord.length;
        recordStore.flush();

        recordStore.close();
    }

    public static void loadBuyRecord() {
        recordStore = new RecordFile();
        recordStore.open("buyRecord", 1);
        // A record is applied only when it is exactly seven bytes long; any other length leaves
        // the current settings unchanged.
        if (recordStore.bufferLength == 7) {
            // config keeps the buffer itself, and each setting takes one byte by position, 0
            // through 6.
            NoteScreen.config = recordStore.recordBuffer;
            NoteScreen.expMultiple = NoteScreen.config[0];
            NoteScreen.moneyMultiple = NoteScreen.config[1];
            NoteScreen.canFly = NoteScreen.config[2];
            NoteScreen.noteNum = NoteScreen.config[3];
            Hero.scoreBase = NoteScreen.config[4];
            NoteScreen.gateOpen = NoteScreen.config[5];
            NoteScreen.sendAllNum = NoteScreen.config[6];
        }
        recordStore.close();
    }
}
