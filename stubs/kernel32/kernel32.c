/*
 * Stand-in for the Windows kernel32 library, not the real one: SetSystemTime, the only call that
 * WindowsClock makes, prints the UTC time it was asked to set and leaves this machine's clock as
 * it is. Build: gcc -shared -fPIC -o <dir>/libkernel32.so stubs/kernel32/kernel32.c, then start
 * the updater with -Djna.library.path=<dir>.
 */
#include <stdio.h>

typedef struct {
	unsigned short year, month, dayOfWeek, day, hour, minute, second, milliseconds;
} SYSTEMTIME;

int SetSystemTime(const SYSTEMTIME *time) {
	printf("SetSystemTime %04u-%02u-%02u %02u:%02u:%02u UTC\n", time->year, time->month, time->day,
			time->hour, time->minute, time->second);
	fflush(stdout);
	return 1;
}
