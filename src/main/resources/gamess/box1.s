# 宝箱 1: 两瓶药
:main
event.isBoxClose 1
if false empty
# type id count delete showMessage
main.NpcPropObtain 0 1 2 0 true
map.openBox 1
:empty
main.return
end
