/*
 * Keeps game-wide state in static fields: a list of Hero actors keyed by their getIndex id, a
 * 200-slot box-opened table, a 200-slot label table and a 50-slot save label table. onMessage is
 * the TextListener entry point: it reads integer arguments from a DataReader and answers script
 * queries about boxes and labels. A setSaveLabel message also calls SaveManager.saveIndexList.
 * resetBoxes replaces only the box and label arrays, so saveLabels and the actor list survive it.
 */
package unnamed;

import java.util.Vector;

/**
 * 角色管理类，负责管理游戏中的角色、宝箱状态和标签
 */
public final class ActorRegistry implements TextListener {
  // 存储所有角色的向量列表
  public static Vector actors = new Vector();

  // 宝箱开启状态数组，长度为200
  public static boolean[] boxOpened = new boolean[200];

  // 存储标签数据的数组，长度为200
  public static int[] labels = new int[200];

  // 存储保存标签数据的数组，长度为50
  public static int[] saveLabels = new int[50];

  /**
   * 重置所有宝箱和标签状态
   */
  public static void resetBoxes() {
    // 重置宝箱开启状态数组
    ActorRegistry.boxOpened = new boolean[200];
    // 重置标签数据数组
    ActorRegistry.labels = new int[200];
  }

  /**
   * 检查指定索引的宝箱是否已开启
   * 
   * @param index 宝箱索引
   * @return 宝箱是否已开启
   */
  public static boolean isBoxOpened(int index) {
    // Only the upper bound is checked; an index of 200 or more is logged and reported as not
    // opened (false).
    if (index >= boxOpened.length) {
      DebugLog.log("getBoxLabel wrong:" + index + " >=" + boxOpened.length);
      return false;
    }
    return ActorRegistry.boxOpened[index];
  }

  /**
   * 打开指定索引的宝箱
   * 
   * @param index 宝箱索引
   */
  public static void openBox(int index) {
    // 检查索引是否超出范围
    if (index >= boxOpened.length) {
      // Out-of-range indices are logged and ignored, so the table keeps its allocated length.
      DebugLog.log("openBox wrong:" + index + " >=" + boxOpened.length);
      return;
    }

    ActorRegistry.boxOpened[index] = true;
  }

  /**
   * 清除所有角色
   */
  public static void clearActors() {
    // 使用removeAllElements()方法清空Vector
    ActorRegistry.actors.removeAllElements();
  }

  /**
   * 向角色列表中添加一个角色
   * 
   * @param hero 要添加的角色对象
   */
  public static void addActor(Hero hero) {
    // Duplicates are detected by id (getIndex), not by object identity, so a different Hero
    // instance with an id already present is rejected.
    int existingIndex = ActorRegistry.findActorIndex(hero.getIndex());

    if (existingIndex != -1) {
      DebugLog.log("重复添加角色:" + hero.getLabel());
      return; // 角色已存在，直接返回
    }

    // 将角色添加到角色列表中
    ActorRegistry.actors.addElement(hero);
  }

  /**
   * 根据索引获取角色对象
   * 
   * @param index 角色索引
   * @return 角色对象
   */
  public static Hero getActor(int index) {
    // Valid positions run from 0 to size - 1; on an empty list every index is rejected and null is
    // returned.
    int actorCount = ActorRegistry.actors.size();

    // 检查索引是否在有效范围内
    if (index < 0 || index > actorCount - 1) {
      DebugLog.log("getActor 参数错误:" + index);
      return null;
    }

    // 从角色列表中获取指定索引的角色
    return (Hero) ActorRegistry.actors.elementAt(index);
  }

  /**
   * 根据角色ID查找角色在列表中的位置
   * 
   * @param id 要查找的角色ID
   * @return 角色在列表中的索引，未找到时返回-1
   */
  public static int findActorIndex(int id) {
    // Scans from the last element to the first and returns the first position whose id matches; -1
    // means no actor has that id, which is what addActor checks for.
    Hero currentActor;

    // 遍历角色列表，查找指定ID的角色
    for (int actorIdx = ActorRegistry.actors.size() - 1; actorIdx >= 0; actorIdx--) {
      currentActor = (Hero) ActorRegistry.actors.elementAt(actorIdx);

      if (currentActor.getIndex() == id) {
         return actorIdx;
      }
    }

    return -1;
  }

  /**
   * 处理角色相关消息
   * 
   * @param data    参数的读写对象
   * @param message 消息名称
   */
  public final void onMessage(DataReader data, String message) {
    // Each branch reads its integer arguments from data in a fixed order, and callers must write
    // them in that order. isBoxClose replies with the inverse of isBoxOpened, so an opened box 7
    // replies false.
    if (message.equals("isBoxClose")) {
      int index = data.readInt();

      // Indices above 199 reply false here before isBoxOpened is reached.
      if (index > boxOpened.length - 1) {
        data.replyBool(false);
        DebugLog.log("宝箱的索引范围超出界限了:" + index + "最大容积:" + boxOpened.length);
        return;
      }

      data.replyBool(!isBoxOpened(index));
      return;
    } else if (message.equals("getLabel")) {
      int index = data.readInt();

      // An index of 200 or more is logged and replies -1 instead of a stored label.
      if (index >= labels.length) {
        DebugLog.log("getLabel wrong:" + index + " >=" + labels.length);
        data.replyInt(-1);
        return;
      }

      data.replyInt(ActorRegistry.labels[index]);
      return;
    } else if (message.equals("setLabel")) {
      // The label is read before the index, so callers write the index first.
      int label = data.readInt();
      int index = data.readInt();

      // Writes past the 200 slots are only logged, and setLabel sends no reply in either case.
      if (index < labels.length) {
        ActorRegistry.labels[index] = label;
      } else {
        DebugLog.log("setLabel wrong:" + index + " >=" + labels.length);
      }
    } else if (message.equals("getSaveLabel")) {
      int index = data.readInt();

      // saveLabels has only 50 slots, so indices of 50 and up reply -1.
      if (index >= saveLabels.length) {
        DebugLog.log("getSaveLabel wrong:" + index + " >=" + saveLabels.length);
        data.replyInt(-1);
        return;
      }

      data.replyInt(ActorRegistry.saveLabels[index]);
      return;
    } else if (message.equals("setSaveLabel")) {
      int label = data.readInt();
      int index = data.readInt();

      if (index >= saveLabels.length) {
        DebugLog.log("setSaveLabel wrong:" + index + " >=" + saveLabels.length);
      } else {
        ActorRegistry.saveLabels[index] = label;
      }

      // Runs whether or not the write landed, so an out-of-range setSaveLabel still triggers a
      // save.
      SaveManager.saveIndexList();
    }
  }
}
