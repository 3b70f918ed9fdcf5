# Dialog helpers, driven from a test.
:main
main.say 0 "你好，旅行者。"
mark 1
main.toSelect "甲,乙,丙"
main.getSelect
mark 2
main.toEffect 2
mark 3
main.toCueRim "得到宝物" 0 0 false
mark 4
end
