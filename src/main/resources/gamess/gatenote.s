# 收费关口 (触发格): 关口未开时打开开启关口的便笺 (smsmenu.s 的 gate), 路仍然不通.
:main
note.getGate
if 1 open
note.initNoteState
main.toGateNote
map.setControl true
end

:open
map.setControl true
end
