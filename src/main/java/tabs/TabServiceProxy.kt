package tabs

/** The client side of a bound [service]: calls go to it. */
class TabServiceProxy(service: TabService) : TabService by service
