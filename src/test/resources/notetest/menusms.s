# 标题菜单的短信 (测试用): 结果交给 mark.
:main
menu.sendSMS "sms://1065800000" "CD01"
menu.getSendResult
if true sent
mark "unpaid"
end
:sent
mark "paid"
end
