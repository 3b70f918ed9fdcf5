# 短信商店 NPC: 对话后打开便笺列表, 选中一项由 smsmenu.s 处理购买.
:main
initKSpriteX "/npcpic/npc2.sprite" "/npcpic/npc2.png"
end

:touch
faceToPlayer
main.say 0 "这里可以购买各种特别服务。"
note.initNoteState
# addNoteButton: 值, 标题 (值见 smsmenu.s)
main.addNoteButton 1 "购买双倍经验"
main.addNoteButton 2 "购买双倍金钱"
main.addNoteButton 3 "购买短信条数"
main.addNoteButton 5 "购买飞行"
main.toNote
map.setControl true
end
