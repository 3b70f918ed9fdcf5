# SaveJobsTest: the script calls of the save area
:menu
main.toMenu "/gamess/menu.s"
end

:openBox
map.openBox 1
end

:slot
main.saveRMS 2
end

:load
main.loadRMS 2
end

:setLabel
# index label
event.setSaveLabel 3 7
end

:getLabel
event.getSaveLabel 3
end

:delete
main.deleteRole 1
end

:restore
# id level (0 = as deleteRole saved it)
main.addRole 1 0
end
