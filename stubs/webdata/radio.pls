[playlist]
NumberOfEntries=1
File1=http://radio.example/stream
Title1=Stand-in Radio
Length1=-1
Version=2
