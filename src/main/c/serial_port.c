/* libSerial_Port_Api.so: the native calls of SerialPortNative, one serial port at a time (POSIX termios). */
#include <jni.h>
#include <fcntl.h>
#include <poll.h>
#include <termios.h>
#include <unistd.h>

#define CALL(name) JNICALL Java_com_rentevan_serialport_SerialPortNative_##name

static int fd = -1;

JNIEXPORT void CALL(ClosePort)(JNIEnv *env, jclass cls) {
	if (fd >= 0)
		close(fd);
	fd = -1;
}

/* ccTalk: raw, 9600 baud, 8N1, no flow control. 0 when open and set. */
JNIEXPORT jint CALL(OpenPort)(JNIEnv *env, jclass cls, jstring dev) {
	const char *path = (*env)->GetStringUTFChars(env, dev, NULL);
	struct termios t;
	fd = open(path, O_RDWR | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, dev, path);
	if (fd < 0)
		return -1;
	if (tcgetattr(fd, &t) == 0) {
		cfmakeraw(&t);
		cfsetspeed(&t, B9600);
		t.c_cflag = (t.c_cflag & ~(CSTOPB | CRTSCTS)) | CLOCAL | CREAD;
		if (tcsetattr(fd, TCSANOW, &t) == 0)
			return 0;
	}
	CALL(ClosePort)(env, cls);
	return -1;
}

/* 0 when all len bytes were written. */
JNIEXPORT jint CALL(WriteData)(JNIEnv *env, jclass cls, jbyteArray data, jint len) {
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	jint done = 0, n;
	while (fd >= 0 && done < len && (n = write(fd, b + done, len - done)) > 0)
		done += n;
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	return fd < 0 || done != len;
}

/* Reads until the line stays quiet for 100 ms: the count read, negative on error. */
JNIEXPORT jint CALL(ReadData)(JNIEnv *env, jclass cls, jbyteArray buf, jint len) {
	struct pollfd p = { fd, POLLIN, 0 };
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	jint got = 0, n = 0;
	while (got < len && (n = poll(&p, 1, 100)) > 0 && (n = read(fd, b + got, len - got)) > 0)
		got += n;
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
	return n < 0 ? n : got;
}
