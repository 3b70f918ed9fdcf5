# 任务和帮助: 参数后进先出, 所以 id 在前, 文字在后
:main
task.addTask 5 "找村长"
task.setExplain 0 "去村庄找村长打听消息。"
task.setExplain 5 "村长在村东"
task.delectTask 5
main.setHelpTxt "第一行/n/n第三行"
end
