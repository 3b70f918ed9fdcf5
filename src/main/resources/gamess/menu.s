# Title menu. init runs when the menu is built; main runs on every OK press.
:init
menu.initMenuWord "新游戏" "继续游戏" "关于" "退出游戏" 4
end

:main
menu.getSelect
if 0 new
if 1 old
if 2 about
if 3 exit
end

:new
menu.initGame
end

:old
main.loadRMS 0
end

:about
# background R G B, text R G B, text ("/n" breaks a line)
menu.setText 0 0 0 255 255 255 "关于游戏/n/n这是一款角色扮演游戏。/n/n操作说明：/n方向键移动，确定键对话、调查和确认，左软键打开菜单，右软键返回。/n/n在地图上与人物交谈，接受任务，战斗中击败敌人获得经验和银两。/n/n按返回键回到主菜单。"
end

:exit
menu.setState 4
end
