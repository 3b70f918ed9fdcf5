# 付费功能菜单 (短信购买). 由便笺屏幕 (note) 或 main.toGateNote 载入, 所以每条都写明 note.
# note.getSelect 的值: 1 双倍经验, 2 双倍金钱, 3 短信条数, 5 飞行, 6 开启关口, 8 提示框的购买.
# 每次购买都通过 note.sendSMS 发送短信, 回复 1 表示已发送, 0 表示失败 (失败时什么也不给).
:main
note.getSelect
if 1 exp
if 2 money
if 3 num
if 5 fly
if 6 gate
if 8 num
end

# setNoteString: 文字, 提示号, 0. 确定键继续往下执行, 返回键取消.
:exp
note.setNoteString "购买双倍经验/n/n战斗所得经验翻倍。/n信息费2元，由短信支付。/n/n按确定发送短信，按返回取消。" 1 0
note.sendSMS "1065800000" "SJ01"
if 0 fail
note.setExpMultiple 2
note.toNoteCue 3 "购买成功，经验翻倍"
end

:money
note.setNoteString "购买双倍金钱/n/n战斗所得银两翻倍。/n信息费2元，由短信支付。/n/n按确定发送短信，按返回取消。" 1 0
note.sendSMS "1065800000" "SJ02"
if 0 fail
note.setMoneyMultiple 2
note.toNoteCue 3 "购买成功，银两翻倍"
end

:num
note.setNoteString "购买短信条数/n/n获得10条短信。/n信息费2元，由短信支付。/n/n按确定发送短信，按返回取消。" 1 0
note.sendSMS "1065800000" "SJ03"
if 0 fail
note.setNoteNum 10
note.toNoteCue 3 "购买成功"
end

:fly
note.setNoteString "购买飞行/n/n可以在地图上飞行。/n信息费2元，由短信支付。/n/n按确定发送短信，按返回取消。" 1 0
note.sendSMS "1065800000" "SJ04"
if 0 fail
note.setCanFly 1
note.toNoteCue 3 "购买成功，可以飞行"
end

:gate
note.getGate
if 1 gateopen
note.setNoteString "开启关口/n/n前方的路尚未开通。/n信息费2元，由短信支付。/n/n按确定发送短信，按返回取消。" 1 0
note.sendSMS "1065800000" "SJ05"
if 0 fail
note.openGateAndSave
note.toNoteCue 3 "关口已开启"
end

:gateopen
note.toNoteCue 3 "关口已开启"
end

# 发送失败: 提示后回到列表 (值 5, 6, 8 则关闭便笺), 不给任何东西.
:fail
note.toNoteCue 3 "短信发送失败，未能购买"
end
