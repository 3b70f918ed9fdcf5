# 村口 -> 野外
:main
main.toEffect 1
map.loadMap "/maps/field.map"
map.setPlayerTo 1 15 false
main.showMap
# enemy id, script, x y
map.addEnemy 1 "/gamess/enemy1.s" 20 20
# script, min, max (times 5 walking frames)
map.setfScript "/gamess/encounter.s" 20 40
# the closed gate east: script, x y
map.addScriptTile "/gamess/gatenote.s" 28 15
map.showMapName "野外"
main.return
end
