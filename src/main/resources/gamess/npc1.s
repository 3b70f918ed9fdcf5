# 村民 (地图对象): 对话时选择问题
:main
initKSpriteX "/npcpic/npc1.sprite" "/npcpic/npc1.png"
addToMap
end

:touch
faceToPlayer
main.say 0 "年轻人，有什么事吗？"
main.toSelect "问路,闲聊"
main.getSelect
if 1 chat
main.say 0 "往东走出村口，就是野外。"
main.return
end

:chat
main.say 0 "最近野外常有山贼出没，多加小心。"
main.return
end
