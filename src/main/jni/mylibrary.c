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

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static float *voice;          /* the voice that main() loaded, -1..1 */
static long voiceLength;
static float voiceRate = 44100;
static int playing = -1;      /* the effect playing, or -1 */
static double playEnd;        /* when it stops sounding, in seconds of CLOCK_MONOTONIC */
static int running, destroying;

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

/* Loads the voice and, until setStateDestroy, tells the activity when a playing sound has ended. */
JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_main(JNIEnv *env, jobject thiz, jstring soundPath, jfloat rate) {
    const char *path = (*env)->GetStringUTFChars(env, soundPath, NULL);
    long length = 0;
    float *samples = readWav(path, &length);
    jmethodID setStop = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "setStop", "()V");
    (*env)->ReleaseStringUTFChars(env, soundPath, path);

    pthread_mutex_lock(&lock);
    free(voice);
    voice = samples;
    voiceLength = samples ? length : 0;
    voiceRate = rate > 0 ? rate : 44100;
    running = 1;
    while (!destroying) {
        if (playing >= 0 && now() >= playEnd) {
            playing = -1;
            pthread_mutex_unlock(&lock);
            (*env)->CallVoidMethod(env, thiz, setStop);
            pthread_mutex_lock(&lock);
        }
        pthread_mutex_unlock(&lock);
        usleep(10000);
        pthread_mutex_lock(&lock);
    }
    free(voice);
    voice = NULL;
    voiceLength = 0;
    playing = -1;
    running = destroying = 0;
    pthread_mutex_unlock(&lock);
}

/* An effect's index plays the voice with it; STOP_INDEX stops what plays. */
JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_buttonDown(JNIEnv *env, jobject thiz, jint index, jint state) {
    pthread_mutex_lock(&lock);
    playing = -1;
    if (index != STOP_INDEX && voice) {
        long length;
        float *out = applyEffect(effectAt(index), voice, voiceLength, voiceRate, &length);
        free(out);
        playing = index;
        playEnd = now() + length / voiceRate;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_buttonUp(JNIEnv *env, jobject thiz, jint index) {
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_setStateCreate(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_setStateStart(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_setStateStop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    playing = -1;
    pthread_mutex_unlock(&lock);
}

/* Ends main(); harmless while main() is not running. */
JNIEXPORT void JNICALL Java_com_pellevik_SoundEffectsActivity_setStateDestroy(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (running)
        destroying = 1;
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
