/*
 * The app's sound effects: SoundEffectsActivity's natives (play the voice with an effect) and
 * save() for SoundEffectsActivity and SaveActivity (write the voice with an effect as a WAV).
 *
 * There is no audio device here: playing processes the voice with the effect and lasts as long as
 * the result would sound, then calls the activity's setStop().
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define STOP_INDEX 500

/* One effect: each non-zero field turns on one transformation, applied in this order. */
typedef struct {
    const char *label;
    float pitch;          /* resampling factor: 2 is an octave up at half the length */
    float ringHz;         /* ring modulation by a sine of this frequency */
    float tremoloHz, tremoloDepth;
    float vibratoHz, vibratoMs; /* a delay swinging by this many milliseconds */
    float drive;          /* soft clipping gain */
    float highpassHz, lowpassHz;
    float echoMs, echoDecay;
} Effect;

/* The order of the effectsName and effectsImage arrays. */
static const Effect EFFECTS[] = {
    { "Normal" },
    { "Helium", 1.6f },
    { "Hexafluoride", 0.6f, 0, 0, 0, 0, 0, 0, 0, 2000 },
    { "Robot", 1, 70, 0, 0, 0, 0, 0, 0, 0, 20, 0.4f },
    { "Squirrel", 2.0f },
    { "Monster", 0.5f, 0, 0, 0, 0, 0, 3, 0, 1800 },
    { "Alien", 1.2f, 400, 0, 0, 6, 3 },
    { "Bee", 1.4f, 0, 40, 0.7f },
    { "Cave", 1, 0, 0, 0, 0, 0, 0, 0, 0, 250, 0.5f },
    { "Death", 0.7f, 0, 0, 0, 0, 0, 0, 0, 1500, 150, 0.4f },
    { "Fan", 1, 0, 15, 0.8f },
    { "Freak monster", 0.75f, 30 },
    { "Kids", 1.3f },
    { "Minion", 1.8f, 0, 0, 0, 0, 0, 0, 300 },
    { "Telephone", 1, 0, 0, 0, 0, 0, 1.5f, 400, 3000 },
    { "Underwater", 1, 0, 0, 0, 4, 2, 0, 0, 500 },
};
#define EFFECT_COUNT ((int) (sizeof(EFFECTS) / sizeof(EFFECTS[0])))

/*
 * One SoundEffectsActivity: the voice its main() loaded, what it plays, and whether it has been
 * destroyed. Screens are told apart by a weak reference, so a screen that has gone can be collected.
 */
typedef struct Screen {
    jweak ref;
    float *voice;         /* -1..1, NULL until main() has loaded it */
    long voiceLength;
    float voiceRate;
    int playing;          /* the effect playing, or -1 */
    double playEnd;       /* when it stops sounding, in seconds of CLOCK_MONOTONIC */
    int destroyed;        /* setStateDestroy came: main() ends, or returns at once */
    struct Screen *next;
} Screen;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Screen *screens;

static double now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

/* The samples of a 16-bit PCM WAV's first channel, or NULL. */
static float *readWav(const char *path, long *length) {
    FILE *f = fopen(path, "rb");
    unsigned char header[12], chunk[8];
    int channels = 1;
    float *samples = NULL;
    if (!f)
        return NULL;
    if (fread(header, 1, 12, f) == 12 && !memcmp(header, "RIFF", 4) && !memcmp(header + 8, "WAVE", 4)) {
        while (fread(chunk, 1, 8, f) == 8) {
            long size = chunk[4] | chunk[5] << 8 | chunk[6] << 16 | (long) chunk[7] << 24;
            if (!memcmp(chunk, "fmt ", 4)) {
                unsigned char fmt[16];
                if (size < 16 || fread(fmt, 1, 16, f) != 16)
                    break;
                channels = fmt[2] | fmt[3] << 8;
                fseek(f, size - 16 + (size & 1), SEEK_CUR);
            } else if (!memcmp(chunk, "data", 4)) {
                long frames = size / 2 / (channels > 0 ? channels : 1), i;
                short *pcm = malloc(size > 0 ? size : 1);
                frames = fread(pcm, 2 * channels, frames, f);
                samples = malloc((frames > 0 ? frames : 1) * sizeof(float));
                for (i = 0; i < frames; i++)
                    samples[i] = pcm[i * channels] / 32768.0f;
                free(pcm);
                *length = frames;
                break;
            } else {
                fseek(f, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(f);
    return samples;
}

static int writeWav(const char *path, const float *samples, long length, int rate) {
    FILE *f = fopen(path, "wb");
    unsigned char h[44];
    long data = length * 2, i;
    if (!f)
        return 0;
    memcpy(h, "RIFF", 4);
    memcpy(h + 8, "WAVEfmt ", 8);
    memcpy(h + 36, "data", 4);
    for (i = 0; i < 4; i++) {
        h[4 + i] = (data + 36) >> (8 * i);
        h[16 + i] = 16 >> (8 * i);
        h[24 + i] = rate >> (8 * i);
        h[28 + i] = (rate * 2) >> (8 * i);
        h[40 + i] = data >> (8 * i);
    }
    h[20] = 1; h[21] = 0;   /* PCM */
    h[22] = 1; h[23] = 0;   /* mono */
    h[32] = 2; h[33] = 0;   /* bytes per frame */
    h[34] = 16; h[35] = 0;  /* bits */
    fwrite(h, 1, 44, f);
    for (i = 0; i < length; i++) {
        float s = samples[i] > 1 ? 1 : samples[i] < -1 ? -1 : samples[i];
        short v = (short) lrintf(s * 32767);
        unsigned char b[2] = { v & 0xff, (v >> 8) & 0xff };
        fwrite(b, 1, 2, f);
    }
    return fclose(f) == 0;
}

/* The voice with the effect, as a new buffer of *outLength samples. */
static float *applyEffect(const Effect *e, const float *in, long length, float rate, long *outLength) {
    long n = e->pitch > 0 && e->pitch != 1 ? (long) (length / e->pitch) : length, i;
    float *out = malloc((n > 0 ? n : 1) * sizeof(float));
    const float twoPi = 2 * (float) M_PI;

    for (i = 0; i < n; i++) {   /* pitch and speed, by linear interpolation */
        double pos = e->pitch > 0 && e->pitch != 1 ? i * (double) e->pitch : i;
        long p = (long) pos;
        float frac = (float) (pos - p);
        float a = p < length ? in[p] : 0, b = p + 1 < length ? in[p + 1] : a;
        out[i] = a + (b - a) * frac;
    }
    if (e->ringHz > 0)
        for (i = 0; i < n; i++)
            out[i] *= sinf(twoPi * e->ringHz * i / rate);
    if (e->tremoloHz > 0)
        for (i = 0; i < n; i++)
            out[i] *= 1 - e->tremoloDepth * (0.5f + 0.5f * sinf(twoPi * e->tremoloHz * i / rate));
    if (e->vibratoHz > 0) {
        float *dry = malloc((n > 0 ? n : 1) * sizeof(float));
        float swing = e->vibratoMs * rate / 1000;
        memcpy(dry, out, n * sizeof(float));
        for (i = 0; i < n; i++) {
            float pos = i - swing * (1 + sinf(twoPi * e->vibratoHz * i / rate));
            long p = (long) floorf(pos);
            float frac = pos - p;
            float a = p >= 0 ? dry[p] : 0, b = p + 1 >= 0 && p + 1 < n ? dry[p + 1] : a;
            out[i] = a + (b - a) * frac;
        }
        free(dry);
    }
    if (e->drive > 0)
        for (i = 0; i < n; i++)
            out[i] = tanhf(e->drive * out[i]) / tanhf(e->drive);
    if (e->highpassHz > 0) {    /* one-pole high-pass */
        float rc = 1 / (twoPi * e->highpassHz), alpha = rc / (rc + 1 / rate), prevIn = 0, prevOut = 0;
        for (i = 0; i < n; i++) {
            float x = out[i];
            out[i] = prevOut = alpha * (prevOut + x - prevIn);
            prevIn = x;
        }
    }
    if (e->lowpassHz > 0) {     /* one-pole low-pass */
        float dt = 1 / rate, alpha = dt / (1 / (twoPi * e->lowpassHz) + dt), y = 0;
        for (i = 0; i < n; i++)
            out[i] = y = y + alpha * (out[i] - y);
    }
    if (e->echoMs > 0) {        /* feedback echo */
        long d = (long) (e->echoMs * rate / 1000);
        for (i = d; i < n; i++)
            out[i] += e->echoDecay * out[i - d];
        for (i = 0; i < n; i++)
            out[i] /= 1 + e->echoDecay;
    }
    *outLength = n;
    return out;
}

static const Effect *effectAt(int index) {
    return index >= 0 && index < EFFECT_COUNT ? &EFFECTS[index] : &EFFECTS[0];
}

static void drop(JNIEnv *env, Screen *screen) {
    Screen **p = &screens;
    while (*p != screen)
        p = &(*p)->next;
    *p = screen->next;
    (*env)->DeleteWeakGlobalRef(env, screen->ref);
    free(screen->voice);
    free(screen);
}

/*
 * The screen's state, or NULL; with create, a new one where there is none. Screens that have been
 * collected are dropped on the way. Called with the lock held.
 */
static Screen *screenOf(JNIEnv *env, jobject thiz, int create) {
    Screen *screen = screens, *next;
    for (; screen; screen = next) {
        next = screen->next;
        if ((*env)->IsSameObject(env, screen->ref, thiz))
            return screen;
        if ((*env)->IsSameObject(env, screen->ref, NULL))
            drop(env, screen);
    }
    if (!create)
        return NULL;
    screen = calloc(1, sizeof(Screen));
    screen->ref = (*env)->NewWeakGlobalRef(env, thiz);
    screen->playing = -1;
    screen->next = screens;
    screens = screen;
    return screen;
}

static void tellStopped(JNIEnv *env, jobject thiz) {
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "setStop", "()V"));
}

/* Stops what the screen plays; 1 if something played. Called with the lock held. */
static int stopPlaying(Screen *screen) {
    int played = screen && screen->playing >= 0;
    if (screen)
        screen->playing = -1;
    return played;
}

/*
 * Loads the voice and, until this screen's setStateDestroy, tells it when a playing sound has run
 * out. Returns at once when the screen was destroyed before.
 */
JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_main(JNIEnv *env, jobject thiz, jstring soundPath, jfloat rate) {
    const char *path;
    long length = 0;
    float *samples;
    /* Looked up once, not through tellStopped: this frame lasts as long as the screen, and each
     * lookup would hold one more local reference until it returns. */
    jmethodID setStop = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "setStop", "()V");
    Screen *screen;

    pthread_mutex_lock(&lock);
    screen = screenOf(env, thiz, 1);
    if (screen->destroyed) {
        drop(env, screen);
        pthread_mutex_unlock(&lock);
        return;
    }
    pthread_mutex_unlock(&lock);

    path = (*env)->GetStringUTFChars(env, soundPath, NULL);
    samples = readWav(path, &length);
    (*env)->ReleaseStringUTFChars(env, soundPath, path);

    pthread_mutex_lock(&lock);
    screen->voice = samples;
    screen->voiceLength = samples ? length : 0;
    screen->voiceRate = rate > 0 ? rate : 44100;
    while (!screen->destroyed) {
        if (screen->playing >= 0 && now() >= screen->playEnd) {
            screen->playing = -1;
            pthread_mutex_unlock(&lock);
            (*env)->CallVoidMethod(env, thiz, setStop);
            pthread_mutex_lock(&lock);
        }
        pthread_mutex_unlock(&lock);
        usleep(10000);
        pthread_mutex_lock(&lock);
    }
    drop(env, screen);
    pthread_mutex_unlock(&lock);
}

/*
 * An effect's index plays the voice with it; STOP_INDEX stops what plays. The screen hears
 * setStop() when a sound stops, or when there is no voice yet to play.
 */
JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_buttonDown(JNIEnv *env, jobject thiz, jint index, jint state) {
    Screen *screen;
    int played, stopped;
    pthread_mutex_lock(&lock);
    screen = screenOf(env, thiz, 0);
    played = stopPlaying(screen);
    if (index != STOP_INDEX && screen && screen->voice && !screen->destroyed) {
        long length;
        float *out = applyEffect(effectAt(index), screen->voice, screen->voiceLength, screen->voiceRate, &length);
        free(out);
        screen->playing = index;
        screen->playEnd = now() + length / screen->voiceRate;
    }
    stopped = index == STOP_INDEX ? played : !screen || screen->playing < 0;
    pthread_mutex_unlock(&lock);
    if (stopped)
        tellStopped(env, thiz);
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_buttonUp(JNIEnv *env, jobject thiz, jint index) {
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_setStateCreate(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_setStateStart(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_setStateStop(JNIEnv *env, jobject thiz) {
    int stopped;
    pthread_mutex_lock(&lock);
    stopped = stopPlaying(screenOf(env, thiz, 0));
    pthread_mutex_unlock(&lock);
    if (stopped)
        tellStopped(env, thiz);
}

/* Ends this screen's main(), or keeps one that has not started yet from running. */
JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_setStateDestroy(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    screenOf(env, thiz, 1)->destroyed = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_pellevik_SoundEffectsActivity_getButtonLabel(JNIEnv *env, jobject thiz, jint index) {
    return (*env)->NewStringUTF(env, effectAt(index)->label);
}

static void save(JNIEnv *env, jstring soundPath, jstring path, jfloat rate, jint currentEffect) {
    const char *in = (*env)->GetStringUTFChars(env, soundPath, NULL);
    const char *out = (*env)->GetStringUTFChars(env, path, NULL);
    long length = 0, outLength = 0;
    float *samples = readWav(in, &length);
    if (samples) {
        float *result = applyEffect(effectAt(currentEffect), samples, length, rate > 0 ? rate : 44100, &outLength);
        writeWav(out, result, outLength, rate > 0 ? (int) rate : 44100);
        free(result);
        free(samples);
    }
    (*env)->ReleaseStringUTFChars(env, soundPath, in);
    (*env)->ReleaseStringUTFChars(env, path, out);
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_save(JNIEnv *env, jobject thiz, jstring soundPath, jstring path, jfloat rate, jint currentEffect) {
    save(env, soundPath, path, rate, currentEffect);
}

JNIEXPORT void JNICALL Java_com_pellevik_SaveActivity_save(JNIEnv *env, jobject thiz, jstring soundPath, jstring path, jfloat rate, jint currentEffect) {
    save(env, soundPath, path, rate, currentEffect);
}
