package util

class Slots(val count: Int)
