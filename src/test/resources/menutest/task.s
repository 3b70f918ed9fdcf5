# 参数后进先出: id 在前, 文字在后
:add
task.addTask 5 "找村长"
task.setExplain 5 "村长在村东"
end

:del
task.delectTask 5
end

# 帮助文字有两个连着的换行, 最后一个换行后只有两个字
:help
main.setHelpTxt "第一行/n/n第三行/n末行"
end
