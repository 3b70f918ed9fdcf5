# 一行的便笺列表 (测试用).
:main
main.addNoteButton 1 "购买双倍经验"
main.toNote
end
