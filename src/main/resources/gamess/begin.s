# Start-up: splash, sound prompt, title menu.
:main
main.toLogo
main.setLogoBgColor 0 0 0
# path, frames, event id (1001 resumes this script)
main.addImageLogo "/logo_1.png" 40 1001
# event id 1002 resumes it and removes the splash
main.addMusicLogo 1002
main.toMenu "/gamess/menu.s"
end
