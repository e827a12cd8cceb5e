/*
 * Holds a context, an event store and a schedule config as public read-only properties.
 */
package scheduling

import android.content.Context
import common.EventStore

class JobScheduler(val context: Context, val eventStore: EventStore, val config: ScheduleConfig)
