# 巡逻的卫兵 (脚本加入, id 2): 说完话走一圈
:main
initKSpriteX "/npcpic/npc2.sprite" "/npcpic/npc2.png"
end

:touch
faceToPlayer
main.say 0 "我在村里巡逻，你随意。"
# route, wait
setRoute "R1D2L1U2" true
main.return
end
