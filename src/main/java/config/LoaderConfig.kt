package config

/** Start-up settings of the Flutter loader; the defaults are used. */
class LoaderConfig
