# 商店老板 (脚本加入, map.addNpc): 对话时选买卖, 再打开商店
# toBuy / toSale 的参数是过滤: 0 药品, 1 武器, 2 其他装备, 3 全部装备
:main
initKSpriteX "/npcpic/npc1.sprite" "/npcpic/npc1.png"
end

:touch
faceToPlayer
main.say 0 "客官，要买些什么？"
main.toSelect "买药品,卖药品,买装备,卖装备,离开"
main.getSelect
if 0 buyItem
if 1 sellItem
if 2 buyEquip
if 3 sellEquip
main.return
end

:buyItem
main.toBuy 0
main.return
end

:sellItem
main.toSale 0
main.return
end

:buyEquip
main.toBuy 3
main.return
end

:sellEquip
main.toSale 3
main.return
end
