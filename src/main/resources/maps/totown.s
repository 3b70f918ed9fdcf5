# 野外 -> 村口
:main
main.toEffect 1
map.setIsf false
map.loadMap "/maps/town.map"
map.setPlayerTo 28 15 false
main.showMap
map.addBox 1 "/gamess/box1.s" 10 14
map.addNpc 2 "/gamess/npc2.s" 18 12
map.addNpc 3 "/gamess/shop.s" 12 12
map.addNpc 4 "/gamess/noteshop.s" 16 8
map.showMapName "村庄"
main.return
end
