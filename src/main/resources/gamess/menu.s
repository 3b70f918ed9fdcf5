# Title menu. init runs when the menu is built; main runs on every OK press.
:init
menu.initMenuWord "新游戏" "继续游戏" "关于" "短信购买" "退出游戏" 5
end

:main
menu.getSelect
if 0 new
if 1 old
if 2 about
if 3 sms
if 4 exit
end

:new
# 新游戏: 主角, 队伍, 村庄地图
menu.initGame
main.initPlayer "/npcpic/hero.sprite" "/npcpic/hero.png"
# role id, level
main.addRole 1 1
# uid, spell ids, count: 火球术 and 回春术
main.roleAddMagic 1 12 10 2
# task id, text
task.setExplain 0 "去村庄找村长打听消息。"
main.setHelpTxt "操作说明/n方向键移动，确定键对话和确认。/n左软键打开菜单，右软键返回。/n菜单：状态 装备 法术 道具 任务 系统 退出。"
map.loadMap "/maps/town.map"
# x y noCenter
map.setPlayerTo 14 14 false
main.showMap
# box id, script, x y
map.addBox 1 "/gamess/box1.s" 10 14
# npc id, script, x y
map.addNpc 2 "/gamess/npc2.s" 18 12
map.addNpc 3 "/gamess/shop.s" 12 12
map.addNpc 4 "/gamess/noteshop.s" 16 8
# route, wait, npc id
map.setNpcRoute "D2U2" false 2
map.setIsf false
map.setControl true
map.showMapName "村庄"
end

:old
main.loadRMS 0
end

:about
# background R G B, text R G B, text ("/n" breaks a line)
menu.setText 0 0 0 90 56 8 "关于游戏/n/n这是一款角色扮演游戏。/n/n操作说明：/n方向键移动，确定键对话、调查和确认，左软键打开菜单，右软键返回。/n/n在地图上与人物交谈，接受任务，战斗中击败敌人获得经验和银两。/n/n按返回键回到主菜单。"
end

# address, text; the reply of getSendResult tells whether the SMS went out
:sms
menu.sendSMS "sms://1065800000" "GM01"
menu.getSendResult
if true paid
menu.setText 0 0 0 90 56 8 "短信发送失败，未能购买。/n/n按返回键回到主菜单。"
end

:paid
menu.setText 0 0 0 90 56 8 "短信发送成功。/n/n按返回键回到主菜单。"
end

:exit
menu.setState 4
end
