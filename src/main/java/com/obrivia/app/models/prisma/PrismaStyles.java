package com.obrivia.app.models.prisma;

/**
 * One image style.
 */
public class PrismaStyles {
}
