# 选择角色 (测试用): 便笺列出两个角色, 选中的序号交给脚本.
:main
main.addRole 1 1
main.addRole 2 3
main.addNoteButton 1 "选择角色"
main.toNote
note.toNoteCue 4 "选择角色"
note.getSelectRole
if 1 second
end

:second
mark "second"
end
