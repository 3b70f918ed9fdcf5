# 新游戏: 主角, 队伍, 村庄地图
:main
main.initPlayer "/npcpic/hero.sprite" "/npcpic/hero.png"
# role id, level
main.addRole 1 1
map.loadMap "/maps/town.map"
# x y noCenter
map.setPlayerTo 14 14 false
main.showMap
# box id, script, x y
map.addBox 1 "/gamess/box1.s" 10 14
# npc id, script, x y
map.addNpc 2 "/gamess/npc2.s" 18 12
# route, wait, npc id
map.setNpcRoute "D2U2" false 2
map.setControl true
map.showMapName "村庄"
end
