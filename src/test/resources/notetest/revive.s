# 战斗复活便笺 (测试用): 确定发送短信, 失败则提示后回到便笺, 返回则战斗失败.
:main
main.toNote
main.addNoteTest "战斗失败/n/n发送短信可以让全体复活并升一级。/n/n按确定发送，按返回放弃。" 1 0
:send
note.sendSMS "1065800000" "FH01"
if 1 paid
note.toNoteCue 3 "短信发送失败"
goto send
:paid
note.setNoteState 2
end
