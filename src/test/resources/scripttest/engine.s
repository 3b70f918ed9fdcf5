# Engine rules test script; the owner is the test's recorder.
:main
order 1 "two" true
drop 1 2 3
count
wait
mark "after"
probe.answer
if 7 seven
mark "not seven"
end
:seven
mark "seven"
goto nowhere
mark "after bad goto"
end
:loop
goto loop
